package app.database.get;

/**
 * The equalizer row of a preset id, or null when there is none; EffectDao then falls back to
 * preset 5.
 */
public class GetEffectOrNullTask extends GetEffectTask {

    public GetEffectOrNullTask(int presetId) {
        super(presetId);
    }
}
