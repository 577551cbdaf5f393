/*
 * A video test variant whose measurement type and player label are fixed constants.
 */
package app.measurement;

public class NetflixMeasurement extends BaseVideoTest {
    @Override
    public MeasurementType getType() {
        return MeasurementType.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST;
    }

    @Override
    public String getPlayerType() {
        return "NETFLIX";
    }
}
