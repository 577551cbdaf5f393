package app.config.model

/**
 * Configuration for speed test
 *
 * @property downloadDurationBg Duration of the download test in background mode
 * @property downloadDurationFg Duration of the download test in foreground mode
 * @property downloadDurationFgWifi Duration of the download test in foreground mode on Wi-Fi
 * @property downloadThreads Number of concurrent threads for the download test
 * @property downloadThresholdInKilobytes Threshold for the download test
 * @property downloadTimeout Timeout for the download test
 * @property numPings Number of pings for the ping test
 * @property pingMaxDuration Maximum duration of the ping test
 * @property pingTimeout Timeout for the ping test
 * @property uploadDurationBg Duration of the upload test in background mode
 * @property uploadDurationFg Duration of the upload test in foreground mode
 * @property uploadDurationFgWifi Duration of the upload test in foreground mode on Wi-Fi
 * @property uploadThreads Number of concurrent threads for the upload test
 * @property uploadThresholdInKilobytes Threshold for the upload test
 * @property uploadTimeout Timeout for the upload test
 * @property testConfig Configuration for the speed test
 */
data class SpeedTestConfig(
    @JvmField val downloadDurationBg: Int = 5000,
    @JvmField val downloadDurationFg: Int = 10000,
    @JvmField val downloadDurationFgWifi: Int = 5000,
    @JvmField val uploadDurationFgWifi: Int = 10000,
    @JvmField val downloadThreads: Int = 4,
    @JvmField val downloadThresholdInKilobytes: Long = 0L,
    @JvmField val downloadTimeout: Int = 5000,
    @JvmField val numPings: Int = 5,
    @JvmField val pingMaxDuration: Int = 20000,
    @JvmField val pingTimeout: Int = 3000,
    @JvmField val pingWaitTime: Long = 50,
    @JvmField val uploadDurationBg: Int = 5000,
    @JvmField val uploadDurationFg: Int = 10000,
    @JvmField val uploadThreads: Int = 4,
    @JvmField val uploadThresholdInKilobytes: Long = 0L,
    @JvmField val uploadTimeout: Int = 5000,
    @JvmField val testConfig: TestConfig? = TestConfig()
)
