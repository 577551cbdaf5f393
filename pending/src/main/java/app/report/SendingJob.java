package app.report;

import app.apikey.BaseConfig;
import app.cache.settings.BaseSettings;

/**
 * UploadTask casts identity to AppConfig, so it must be one.
 */
public class SendingJob {
  public BaseSettings client;
  public BaseConfig identity;

  public SendingJob(BaseConfig identity, BaseSettings config) {
    this.identity = identity;
    this.client = config;
  }
}
