/*
 * Holds the saved equalizer effects and a separate currentEffect object that mirrors the selected
 * one. Each change does four things: it pushes band values to EqualizerController, stores the
 * selection through VolumeUtils, posts an EffectChangedEvent with name, value, list and enable
 * flags, and writes to DatabaseManager on BackgroundExecutor. Inserts and list loads touch the
 * database in the background and post back through MainHandler before they change the list.
 * restoreSession loads the stored selection and sets up the equalizer engine for the stored type.
 */
package app.audio.effects;

import android.content.Context;
import android.text.TextUtils;

import com.prisario.music.entity.Effect;
import com.lb.library.AppHolder;
import com.lb.library.CollectionUtils;
import com.lb.library.MainHandler;
import com.lb.library.ObjectUtils;
import com.lb.library.handler.TaskHandler;

import app.audio.effects.equalizer.EqualizerFactory;
import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import bus.EventBus;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EffectManager
{
    /**
     * Saved effects for the current equalizer type. loadSessionEffect replaces the whole list, and
     * setBandLevel treats index 0 as the user-defined entry.
     */
    private final List<Effect> effects = new ArrayList<Effect>();
    /**
     * This object is never replaced, only overwritten through copyFrom or setters, so a reference
     * from getCurrentEffect sees later changes.
     */
    private final Effect currentEffect = new Effect();

    /**
     * Copies effects into the database only once. It skips the copy when
     * EqualizerFactory.isSupported(1) is true or when VolumeUtils already records a copy;
     * otherwise it copies and sets that flag. It is called from loadSessionEffect's background
     * task.
     */
    private void ensureEqualizerEnabled()
    {
        if (EqualizerFactory.isSupported(1))
            return;
        if (VolumeUtils.isEffectsCopied())
            return;
        DatabaseManager.getInstance().copyEffects();
        VolumeUtils.setEffectsCopied(true);
    }

    private void pushCurrentLevels()
    {
        // Stores only the id and device of the current effect, not its bands.
        VolumeUtils.saveSelectedEffect(currentEffect.getId(), currentEffect.getDevice());
    }

    public void removeEffect(final Effect effect)
    {
        // removed is false when the effect was not in the list. It is still passed as the
        // listChanged flag, and the database delete runs either way.
        boolean removed = this.effects.remove(effect);
        // Compared with ObjectUtils.equals rather than by identity, since currentEffect is a
        // separate copy.
        if (ObjectUtils.equals(effect, this.currentEffect))
        {
            // With no effects left, the current effect falls back to id 1 named "Custom".
            // Otherwise it takes the first remaining entry. In both cases its bands are applied
            // and the selection is stored.
            if (this.effects.isEmpty())
            {
                this.currentEffect.setId(1);
                this.currentEffect.setName("Custom");
                this.currentEffect.setPreset(false);
            }
            else
                this.currentEffect.copyFrom(this.effects.get(0));
            EqualizerController.setBandValues(this.currentEffect.getBands());
            pushCurrentLevels();
            postChangeEvent(true, true, removed, false);
        }
        else
        {
            postChangeEvent(false, false, removed, false);
        }
        BackgroundExecutor.execute(new Runnable()
        {
            public void run()
            {
                DatabaseManager.getInstance().deleteEffect(effect);
            }
        });
    }

    public Effect getCurrentEffect()
    {
        return this.currentEffect;
    }

    /**
     * Linear search using equals. It returns 0 both for a match at the first position and when
     * nothing matches or the list is empty.
     */
    public int getCurrentIndex()
    {
        int i=0;
        while(true)
        {
            Effect effect;
            if(i<effects.size())
                effect=(Effect)effects.get(i);
            else
                break;
            if (this.currentEffect.equals(effect))
            {
                return i;
            }
            else
                ++i;
        }
        return 0;
    }

    public List<Effect> getEffects()
    {
        return this.effects;
    }

    /**
     * Builds "<resource text> N" starting at N = 1 and returns the first name no effect uses. With
     * effects ending in " 1" and " 2" it returns the one ending in " 3". Each candidate scans the
     * whole list.
     */
    public String createNewEffectName(Context context)
    {
        String prefix = context.getString(R.string.equalizer_new_effect) + " ";

        int i = 1;

        // try numbered names until one is not taken yet
        nextNumber:
        while(true) {
            String name = prefix + i;
            // i is advanced before the scan, so continue nextNumber tries the next number.
            i++;
            Iterator<Effect> iterator = this.effects.iterator();

            while (true) {
                if (!iterator.hasNext()) {
                    return name;
                }
                if (name.equals(iterator.next().getName())) {
                    continue nextNumber;
                }
            }
        }
    }

    public void addEffect(final Effect effect)
    {
        // Effects with a null or empty name are ignored, and no event is posted.
        if (TextUtils.isEmpty(effect.getName()))
            return;
        BackgroundExecutor.execute(new Runnable()
        {
            public void run()
            {
                DatabaseManager.getInstance().insertEffect(effect);
                MainHandler.getInstance().post(new Runnable()
                {
                    public void run()
                    {
                        // Runs only after insertEffect has returned. The event sets the name and
                        // list flags but not the value flag.
                        effects.add(effect);
                        currentEffect.copyFrom(effect);
                        pushCurrentLevels();
                        postChangeEvent(true, false, true, false);
                    }
                });
            }
        });
    }

    /**
     * Reads the current effect on the calling thread, using the id stored for the current
     * equalizer type. If the database has none, currentEffect becomes a non-preset "Custom" effect
     * for that type and keeps its previous id and bands. The list itself is refreshed in the
     * background.
     */
    void loadSessionEffect()
    {
        final int type = VolumeUtils.getEqualizerType();
        Effect effect = DatabaseManager.getInstance().getEffect(VolumeUtils.getSelectedEffectId(type), type);
        if (effect != null)
        {
            this.currentEffect.copyFrom(effect);
        }
        else
        {
            this.currentEffect.setDevice(type);
            this.currentEffect.setName("Custom");
            this.currentEffect.setPreset(false);
        }
        BackgroundExecutor.execute(new Runnable()
        {
            public void run()
            {
                ensureEqualizerEnabled();
                final List list = DatabaseManager.getInstance().getEffects(type);
                MainHandler.getInstance().post(new Runnable()
                {
                    public void run()
                    {
                        // Clearing and refilling happen in one main-handler task, so code on that
                        // thread never sees a half-filled list.
                        effects.clear();
                        effects.addAll(list);
                        postChangeEvent(false, false, true, false);
                    }
                });
            }
        });
    }

    public void postChangeEvent(boolean nameChanged, boolean valueChanged, boolean listChanged, boolean enableChanged)
    {
        EffectChangedEvent event = new EffectChangedEvent(nameChanged, valueChanged, listChanged, enableChanged);
        EventBus.getDefault().post(event);
    }

    public void restoreSession()
    {
        // Order matters. The effect must be loaded before its bands are read, and resetForSession,
        // which may apply default bands to a new engine, must run before the effect's own bands so
        // they are not overwritten.
        loadSessionEffect();
        EqualizerController.resetForSession(VolumeUtils.getEqualizerType());
        EqualizerController.setBandValues(this.currentEffect.getBands());
    }

    public void renameEffect(Effect effect, String name)
    {
        // The caller's object is renamed in place. currentEffect is a separate copy, so it is
        // renamed too when it is equal.
        final Effect renamedEffect = effect;
        renamedEffect.setName(name);
        if (ObjectUtils.equals(effect, this.currentEffect))
        {
            this.currentEffect.setName(name);
            postChangeEvent(true, false, false, false);
        }
        BackgroundExecutor.execute(new Runnable()
        {
            public void run()
            {
                DatabaseManager.getInstance().updateEffect(renamedEffect);
            }
        });
    }

    public void selectEffectAt(int index)
    {
        // Indexes outside the list are ignored.
        if (CollectionUtils.isOutOfBounds(this.effects, index))
            return;
        selectEffect((Effect)this.effects.get(index));
    }

    public void selectEffect(Effect effect)
    {
        // This is an identity check: passing currentEffect itself does nothing, while an equal but
        // distinct list entry is still applied again.
        if (this.currentEffect != effect)
        {
            this.currentEffect.copyFrom(effect);
            EqualizerController.setBandValues(effect.getBands());
            pushCurrentLevels();
            if (!AudioSessionManager.getInstance().isEqualizerEnabled())
            {
                // setEqualizerEnabled posts the enableChanged event itself.
                AudioSessionManager.getInstance().setEqualizerEnabled(true, true);
                postChangeEvent(true, true, false, false);
            }
            else
                postChangeEvent(true, true, false, false);
        }
    }

    public void setBandLevel(int band, int value)
    {
        EqualizerController.setBandLevel(band, value);
        this.currentEffect.setBand(band, value);
        // Editing a non-user-defined effect converts the current one. Its bands go into entry 0,
        // and it takes id 1, the localized user-defined name and preset off. The selection is then
        // stored and a name event posted.
        if (!this.currentEffect.isUserDefined())
        {
            // editing a preset turns the current effect into the user-defined one
            if (!this.effects.isEmpty())
                ((Effect)this.effects.get(0)).setBands(this.currentEffect.getBands());
            this.currentEffect.setId(1);
            this.currentEffect.setPreset(false);
            this.currentEffect.setName(AppHolder.getInstance().getContext().getString(R.string.equalizer_effect_user_defined));
            pushCurrentLevels();
            postChangeEvent(true, false, false, false);
        }
        // Entry 0 follows every edit, whether or not the current effect was just converted.
        if (!this.effects.isEmpty())
            ((Effect)this.effects.get(0)).setBand(band, value);
        // The save task gets the result of copy() rather than the live currentEffect.
        Effect snapshot = this.currentEffect.copy();
        // save the edited values after a delay of one second
        TaskHandler.replaceDelayed("EqualizerBandSaver", new EffectSaveTask(this, snapshot), 1000L);
    }

    /**
     * Flags that tell subscribers what changed. listChanged is read only by toString.
     */
    public static class EffectChangedEvent
    {
        private boolean enableChanged;
        private boolean nameChanged;
        private boolean valueChanged;
        private boolean listChanged;

        public EffectChangedEvent(boolean nameChanged, boolean valueChanged, boolean listChanged, boolean enableChanged)
        {
            this.nameChanged = nameChanged;
            this.valueChanged = valueChanged;
            this.listChanged = listChanged;
            this.enableChanged = enableChanged;
        }

        public boolean isEnableChanged()
        {
            return this.enableChanged;
        }

        public boolean isNameChanged()
        {
            return this.nameChanged;
        }

        public boolean isValueChanged()
        {
            return this.valueChanged;
        }

        public String toString()
        {
            return "EventEffectChanged{mNameChanged=" + this.nameChanged + ", mValueChanged=" + this.valueChanged + ", mListChanged=" + this.listChanged + ", mEnableChanged=" + this.enableChanged + '}';
        }
    }
}
