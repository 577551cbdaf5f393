/*
 * Maps a TestConfig to and from a JSON object. The object holds latency thresholds keyed by 2g,
 * 2gp, 3g, 3gp and 4g suffixes, a selection method, a DNS-wait flag and three server lists. Each
 * list is written under its own key, and its entry format is left to the injected list converter.
 * On a JSONException, serialize returns an empty object and deserialize returns a default
 * TestConfig, after logging the error.
 */
package app.config.json

import app.config.json.JsonConverter as Converter
import app.config.model.TestConfig
import app.config.model.TestServer
import app.core.logging.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ServerSelectionConfigJsonMapper(
    private val serverListMapper: Converter<JSONArray, List<TestServer>>,
    private val logger: Logger
) : Converter<JSONObject, TestConfig> {

    override fun serialize(testConfig: TestConfig): JSONObject {
        return try {
            val ob = JSONObject()
            ob.put("server_selection_latency_threshold", testConfig.serverSelectionLatencyThreshold)
            ob.put("server_selection_latency_threshold_2g", testConfig.serverSelectionLatencyThreshold2g)
            ob.put("server_selection_latency_threshold_2gp", testConfig.serverSelectionLatencyThreshold2gp)
            ob.put("server_selection_latency_threshold_3g", testConfig.serverSelectionLatencyThreshold3g)
            ob.put("server_selection_latency_threshold_3gp", testConfig.serverSelectionLatencyThreshold3gp)
            ob.put("server_selection_latency_threshold_4g", testConfig.serverSelectionLatencyThreshold4g)
            ob.put("server_selection_method", testConfig.serverSelectionMethod)
            ob.put("wait_for_dns_resolution_before_starting_latency_test", testConfig.waitForDnsResolutionBeforeStartingLatencyTest)

            // Null server lists are written as empty arrays. As a result, a successful serialize
            // always emits the three array keys that deserialize requires through getJSONArray.
            ob.put("download_servers", serverListMapper.serialize(testConfig.downloadServers.orEmpty()))
            ob.put("upload_servers", serverListMapper.serialize(testConfig.uploadServers.orEmpty()))
            ob.put("latency_servers", serverListMapper.serialize(testConfig.latencyServers.orEmpty()))
            return ob
        } catch (e: JSONException) {
            logger.logError(e)
            JSONObject()
        }
    }

    override fun deserialize(ob: JSONObject): TestConfig {
        return try {
            // Missing or non-numeric thresholds fall back to fixed defaults. For example, an
            // object without server_selection_latency_threshold_4g yields 50 for that field, and
            // the selection method falls back to max_latency_threshold.
            val serverSelectionLatencyThreshold = ob.optInt("server_selection_latency_threshold", 90)
            val serverSelectionLatencyThreshold2g = ob.optInt("server_selection_latency_threshold_2g", 415)
            val serverSelectionLatencyThreshold2gp = ob.optInt("server_selection_latency_threshold_2gp", 415)
            val serverSelectionLatencyThreshold3g = ob.optInt("server_selection_latency_threshold_3g", 95)
            val serverSelectionLatencyThreshold3gp = ob.optInt("server_selection_latency_threshold_3gp", 80)
            val serverSelectionLatencyThreshold4g = ob.optInt("server_selection_latency_threshold_4g", 50)
            val serverSelectionMethod = ob.optString("server_selection_method", "max_latency_threshold")
            // Unlike the thresholds, the DNS flag and the three server arrays are required. If any
            // is absent, getBoolean or getJSONArray throws, and the whole config becomes
            // TestConfig(), dropping values already read.
            val waitForDns = ob.getBoolean("wait_for_dns_resolution_before_starting_latency_test")
            val downloadServers = serverListMapper.deserialize(ob.getJSONArray("download_servers"))
            val uploadServers = serverListMapper.deserialize(ob.getJSONArray("upload_servers"))
            val latencyServers = serverListMapper.deserialize(ob.getJSONArray("latency_servers"))

            // Arguments are positional, so their order must follow TestConfig's constructor
            // parameters. Swapping two Int thresholds would still compile and silently mix them
            // up.
            return TestConfig(
                serverSelectionLatencyThreshold,
                serverSelectionLatencyThreshold2g,
                serverSelectionLatencyThreshold2gp,
                serverSelectionLatencyThreshold3g,
                serverSelectionLatencyThreshold3gp,
                serverSelectionLatencyThreshold4g,
                serverSelectionMethod,
                waitForDns,
                downloadServers,
                uploadServers,
                latencyServers
            )
        } catch (e: JSONException) {
            logger.logError(e)
            TestConfig()
        }
    }
}
