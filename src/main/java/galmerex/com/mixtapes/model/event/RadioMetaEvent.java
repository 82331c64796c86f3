package galmerex.com.mixtapes.model.event;

import galmerex.com.mixtapes.model.radio.RadioMeta;

/**
 * Posted by the player service when the radio stream's metadata changes.
 */
public class RadioMetaEvent {

    private final RadioMeta radioMeta;

    public RadioMetaEvent(RadioMeta radioMeta) {
        this.radioMeta = radioMeta;
    }

    public RadioMeta getRadioMeta() {
        return radioMeta;
    }
}
