/*
 * Builds the report payload, posts it as signed JSON to the daily measurement URL and records
 * size, response code, duration and time into an upload record that it then saves. The URL comes
 * from UploadPolicy, set up with this job's settings. The HMAC headers are keyed with the hex of
 * the client secret's UTF-8 bytes. Encoding, null, illegal-argument and illegal-state failures end
 * the run without saving the record.
 */
package app.report;

import app.apikey.AppConfig;
import app.cache.store.CounterStore;
import app.measurement.MeasurementType;
import app.telemetry.storage.CryptoUtil;
import app.util2.AppContext;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class UploadTask implements Runnable {
  public final StatsDatabase.UploadRecord stats;
  public final SendingJob config;

  public UploadTask(SendingJob config, StatsDatabase.UploadRecord stats) {
    this.config = config;
    this.stats = stats;
  }

  @Override
  public void run() {
    try {
      ReportSerializer serializer = new ReportSerializer();
      JSONObject payload = serializer.buildPayload();
      byte[] jsonData = payload.toString().getBytes("utf-8");
      payload.toString();

      Request.Builder builder = new Request.Builder();
      UploadPolicy uploadPolicy = UploadPolicy.SingletonHolder.INSTANCE;
      uploadPolicy.settings = config.client;
      builder.url(uploadPolicy.buildUrl(config.identity, MeasurementType.DAILY));
      builder.addHeader("Accept", "*/*");
      builder.addHeader("X-CLIENT-ID", ((AppConfig) config.identity).clientId);
      builder.method("POST", CryptoUtil.jsonBody(jsonData));
      CryptoUtil.addHmacHeaders(jsonData, builder, okio.ByteString.encodeUtf8(((AppConfig) config.identity).clientSecret).hex());

      // bytes is the UTF-8 length of the payload, which can exceed its character count.
      stats.bytes = jsonData.length;
      long startTime = System.currentTimeMillis();

      // fails when the counter store is not set up
      CounterStore counterStore = CounterStore.Holder.instance;
      Thread.currentThread();
      // A missing CounterStore raises NullPointerException, which is caught at the end of run, so
      // nothing is sent or saved.
      if (counterStore == null) {
        throw new NullPointerException();
      }
      Response responseBody = null;
      try {
        // An IOException leaves responseBody null. That is recorded below as response code 0, and
        // the record is still saved.
        responseBody = AppContext.getHttpClient().newCall(builder.build()).execute();
      } catch (IOException ignored) {
      } finally {
        CounterStore store = CounterStore.Holder.instance;
        Thread.currentThread();
        if (store == null) {
          throw new NullPointerException();
        }
      }

      if (responseBody != null) {
        stats.responseCodes.add(responseBody.code());
        // Closing the response after reading its code releases the connection.
        responseBody.close();
      } else stats.responseCodes.add(0);

      // duration runs from just before the call until now, and time is the completion time; rows
      // is fixed at 1 for the single payload.
      stats.duration = System.currentTimeMillis() - startTime;
      stats.time = System.currentTimeMillis();
      stats.rows = 1L;
      stats.save();
    } catch (UnsupportedEncodingException ignored) {

    } catch (NullPointerException ignored) {
    } catch (IllegalArgumentException ignored) {
    } catch (IllegalStateException ignored) {
    }
  }
}
