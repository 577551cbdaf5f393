package d.c.b.d.trigger;

/**
 * The order of the constants matters because NetworkGenerationTrigger branches on ordinal().
 */
public enum NetworkGenerationType {
    TWO_G_CONNECTED(PowerEventType.TWO_G_CONNECTED),
    NOT_TWO_G_CONNECTED(PowerEventType.NOT_TWO_G_CONNECTED),
    THREE_G_CONNECTED(PowerEventType.THREE_G_CONNECTED),
    NOT_THREE_G_CONNECTED(PowerEventType.NOT_THREE_G_CONNECTED),
    FOUR_G_CONNECTED(PowerEventType.FOUR_G_CONNECTED),
    NOT_FOUR_G_CONNECTED(PowerEventType.NOT_FOUR_G_CONNECTED),
    FIVE_G_CONNECTED(PowerEventType.FIVE_G_CONNECTED),
    NOT_FIVE_G_CONNECTED(PowerEventType.NOT_FIVE_G_CONNECTED),
    FIVE_G_AVAILABLE(PowerEventType.FIVE_G_AVAILABLE);

    public final PowerEventType triggerType;

    NetworkGenerationType(final PowerEventType powerEventType) {
        this.triggerType = powerEventType;
    }

    public final PowerEventType getTriggerType() {
        return triggerType;
    }
}
