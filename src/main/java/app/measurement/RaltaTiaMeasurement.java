package app.measurement;

public class RaltaTiaMeasurement extends BaseVideoTest {
    @Override
    public MeasurementType getType() {
        return MeasurementType.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST;
    }

    @Override
    public String getPlayerType() {
        return "RALTATIA";
    }
}
