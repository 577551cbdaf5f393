package app.cell.scan;

/**
 * Written from its only caller, ReportCollector: a fresh cache is made on each permission check and
 * kept in ReportCollector.cache. No caller reads anything from it.
 */
public class AttributionCache {
}
