package app.config2;

public class DurationValidator {

    public int value;

    public DurationValidator(int value) {
        this.value = value;
    }

    /**
     * Only positivity is checked: 1 passes, while 0 and negatives return ERROR.
     */
    public Result validateDuration(long duration) {
        if (duration <= 0) {
            return Result.ERROR;
        }
        return Result.SUCCESS;
    }

    public enum Result {
        SUCCESS,
        ERROR;

        Result() {
        }
    }
}
