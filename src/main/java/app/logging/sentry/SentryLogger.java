/*
 * Reports errors and messages through Sentry's static API. init chooses a DSN, preferring a
 * non-empty sentry_dsn preference over the secret's sentryUrl. With a DSN it starts Sentry with an
 * Android client factory and adds two tags, and an empty result from both sources skips setup
 * entirely. error and info send through the client that Sentry stores from that setup, and
 * exception goes through Sentry.capture.
 */
package app.logging.sentry;

import android.content.Context;

import app.config.model.ApiSecret;
import app.core.reporting.ErrorReporter;
import app.secrets.SecretsInitialiser;

import io.sentry.Sentry;
import io.sentry.SentryClient;
import io.sentry.android.AndroidSentryClientFactory;
import io.sentry.event.EventBuilder;
import io.sentry.event.interfaces.ExceptionInterface;

import io.sentry.dsn.InvalidDsnException;
import io.sentry.event.Event;

public final class SentryLogger implements ErrorReporter {
    public final Context context;
    public final SecretsInitialiser secrets;

    public SentryLogger(Context context, SecretsInitialiser secretsInitialiser) {
        this.context = context;
        this.secrets = secretsInitialiser;
    }

    @Override
    public void init(String key) {
        String url;
        // initialise runs on every init call; a missing apiSecret leaves url null until the
        // preference check below.
        ApiSecret secret = this.secrets.initialise(key).apiSecret;
        if (secret == null) {
            url = null;
        } else {
            url = secret.sentryUrl;
        }
        // A DSN stored under "sentry_dsn" in the SDK settings replaces the one of the secret, so
        // reports can go to a local stand-in.
        String dsnSetting = this.context.getSharedPreferences("raltatia_sdk_settings", Context.MODE_PRIVATE)
                .getString("sentry_dsn", null);
        if (dsnSetting != null && dsnSetting.length() > 0) {
            url = dsnSetting;
        }
        boolean hasUrl = true;
        // A null or empty DSN from both sources skips Sentry.init, so no client is started by this
        // call.
        if (url == null || url.length() == 0) {
            hasUrl = false;
        }
        if (hasUrl) {
            try {
                Sentry.init(url, new AndroidSentryClientFactory(this.context));
                io.sentry.context.Context sentryContext = Sentry.getContext();
                // These tags go on Sentry's shared context after init, so events sent afterwards
                // through this client carry them.
                sentryContext.addTag("ndc_vrs", "77.2.1");
                sentryContext.addTag("sdk_type", "new_sdk");
            } catch (InvalidDsnException e) {
                // An invalid DSN leaves error reporting uninitialised.
            }
        }
    }

    @Override
    public void error(String message, Exception exception) {
        EventBuilder eventBuilder = new EventBuilder();
        // exception must not be null, as its message is read first. The second withMessage below
        // replaces this one, so the event text is "Message: " plus the given message, while the
        // exception itself travels in the ExceptionInterface.
        eventBuilder.withMessage(exception.getMessage());
        eventBuilder.withLevel(Event.Level.ERROR);
        eventBuilder.withMessage("Message: " + message);
        // The true flag replaces any exception interface already set on the builder.
        eventBuilder.withSentryInterface(new ExceptionInterface(exception), true);
        Sentry.getStoredClient().sendEvent(eventBuilder);
    }

    @Override
    public void exception(Throwable throwable) {
        Sentry.capture(throwable);
    }

    @Override
    public void info(String message) {
        SentryClient client = Sentry.getStoredClient();
        if (client == null) {
            throw null;
        } else if (message != null) {
            EventBuilder eventBuilder = new EventBuilder();
            eventBuilder.withMessage(message);
            eventBuilder.withLevel(Event.Level.INFO);
            client.sendEvent(eventBuilder);
        }
    }
}
