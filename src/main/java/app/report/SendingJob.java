package app.report;

import app.apikey.BaseConfig;
import app.config2.AppSettings;

/**
 * Pairs the client identity with the app settings that an UploadTask uses to address and sign its
 * request.
 */
public class SendingJob {
  public AppSettings client;
  public BaseConfig identity;

  public SendingJob(BaseConfig identity, AppSettings config) {
    this.identity = identity;
    this.client = config;
  }
}
