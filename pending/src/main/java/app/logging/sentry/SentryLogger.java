package app.logging.sentry;

import android.content.Context;

import app.config.model.ApiSecret;
import app.core.reporting.ErrorReporter;
import app.secrets.SecretsInitialiser;

import f.a.c_2;
import f.a.g.b_2;

import io.sentry.dsn.InvalidDsnException;
import io.sentry.event.Event;

/**
 * Error reporter that sends to Sentry, configured from the API secret that matches a key.
 */
public final class SentryLogger implements ErrorReporter {
    public final Context context;
    public final SecretsInitialiser secrets;

    public SentryLogger(Context context, SecretsInitialiser secretsInitialiser) {
        this.context = context;
        this.secrets = secretsInitialiser;
    }

    @Override
    public void init(String key) {
        // The URL is null when the secret has no API secret entry.
        String url;
        ApiSecret secret = this.secrets.initialise(key).apiSecret;
        if (secret == null) {
            url = null;
        } else {
            url = secret.sentryUrl;
        }
        boolean hasUrl = true;
        // A null or empty URL skips initialisation, so no Sentry client is set up for that key.
        if (url == null || url.length() == 0) {
            hasUrl = false;
        }
        if (hasUrl) {
            try {
                // The DSN must be installed before the context is read, because the tags below are
                // attached to the client this call creates.
                f.a.b_2.e(url, new b_2(this.context));
                f.a.k.a sentryContext = f.a.b_2.b();
                // These tags are added to every event the client sends afterwards.
                sentryContext.a("ndc_vrs", "77.2.1");
                sentryContext.a("sdk_type", "new_sdk");
            } catch (InvalidDsnException e) {
                // An invalid DSN leaves error reporting uninitialised.
            }
        }
    }

    /**
     * Sends the message and the exception as one ERROR event through the current client.
     */
    @Override
    public void error(String message, Exception exception) {
        f.a.n.b_2 eventBuilder = new f.a.n.b_2();
        eventBuilder.a_5.setMessage(exception.getMessage());
        eventBuilder.a_5.setLevel(Event.a.ERROR);
        // This replaces the message set from the exception two lines above, so the event carries
        // only the prefixed caller message.
        eventBuilder.a_5.setMessage("Message: " + message);
        eventBuilder.c(new f.a.n.g.b_2(exception), true);
        f.a.b_2.c().c(eventBuilder);
    }

    @Override
    public void exception(Throwable throwable) {
        f.a.b_2.a(throwable);
    }

    /**
     * A null message sends nothing; a missing client throws before the message is checked.
     */
    @Override
    public void info(String message) {
        c_2 client = f.a.b_2.c();
        if (client == null) {
            throw null;
        } else if (message != null) {
            f.a.n.b_2 eventBuilder = new f.a.n.b_2();
            eventBuilder.a_5.setMessage(message);
            eventBuilder.a_5.setLevel(Event.a.INFO);
            client.c(eventBuilder);
        }
    }
}
