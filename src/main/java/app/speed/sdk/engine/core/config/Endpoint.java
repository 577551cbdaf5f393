package app.speed.sdk.engine.core.config;

/**
 * A test server of the config ({"name", "endpoint"}): the server name and the URL the step talks to.
 */
public class Endpoint {
    public final String name;
    public final String url;

    public Endpoint(String name, String url) {
        this.name = name;
        this.url = url;
    }

    @Override
    public String toString() {
        return "Endpoint{name='" + name + "', url='" + url + "'}";
    }
}
