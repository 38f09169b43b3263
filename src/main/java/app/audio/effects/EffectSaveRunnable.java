/*
 * Background step of the delayed band save: writes the task's effect through
 * DatabaseManager.updateEffect.
 */
package app.audio.effects;

import app.database2.DatabaseManager;

class EffectSaveRunnable implements Runnable
{
    final EffectSaveTask task;

    EffectSaveRunnable(EffectSaveTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        DatabaseManager.getInstance().updateEffect(task.effect);
    }
}
