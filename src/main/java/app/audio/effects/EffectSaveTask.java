/*
 * Delayed part of the band save scheduled by EffectManager.setBandLevel. When run, it moves the
 * database write onto BackgroundExecutor through EffectSaveRunnable.
 */
package app.audio.effects;

import com.prisario.music.entity.Effect;

import app.database2.BackgroundExecutor;

class EffectSaveTask implements Runnable
{
    final Effect effect;

    EffectSaveTask(EffectManager manager, final Effect effect)
    {
        this.effect = effect;
    }

    @Override
    public void run()
    {
        BackgroundExecutor.execute(new EffectSaveRunnable(this));
    }
}
