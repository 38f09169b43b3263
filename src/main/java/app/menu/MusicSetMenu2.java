/*
 * Popup menu of actions for one song collection. createMenuItems decides which entries appear from
 * the set's id, whether pinned shortcuts are supported and the clear title from MusicUtils.
 * onMenuItemClick handles the chosen entry in one of three ways. It can act directly. It can build
 * a Runnable that loads the set's songs through DatabaseManager on BackgroundExecutor and then
 * posts the AudioController or UI step to MainHandler. Or it can fill in a dialog fragment that is
 * shown after the switch.
 */
package app.menu;

import android.text.TextUtils;
import android.widget.AdapterView;

import androidx.core.content.pm.ShortcutManagerCompat;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.AlbumData;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.QueueUtils;
import app.video.util.ClickGuard;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtils;

import app.database2.BackgroundExecutor;
import app.database2.DatabaseManager;
import app.dialog.AlbumArtworkDialog;
import app.dialog.DialogFactory;
import app.dialog.NewPlaylistDialog;
import app.music.dialog.action.ActionArgs;
import app.music.util.MusicUtils;
import app.music.util.ShortcutUtil;

import app.base.popup.ListPopupMenu;
import app.base.popup.MenuItem2;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicSetMenu2 extends ListPopupMenu<BaseActivity> implements AdapterView.OnItemClickListener {
    /**
     * The collection every action works on. createMenuItems calls getId() on it without a null
     * check.
     */
    private MusicSet musicSet;
    /**
     * Passes false to the base constructor and calls initMenu() itself, after musicSet is
     * assigned, so the set is in place before anything reads it.
     */
    public MusicSetMenu2(BaseActivity activity, MusicSet musicSet) {
        super(activity, false);
        this.musicSet = musicSet;
        initMenu();
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        dismiss();
        com.prisario.music.activity.base.BaseDialogFragment dialog = null;
        Runnable runnable = null;
        switch (menuItem.getId()) {
			case R.string.select:
                // Only this case checks for a null set; the other cases call methods on musicSet
                // directly.
                if (musicSet == null) {
                    ToastUtils.show(activity, R.string.list_is_empty);
                    return;
                }
                ActivityEdit.start(activity, musicSet, null);
                break;
            case R.string.shuffle_all:
                 runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Songs are loaded on the background executor. Shuffle play is then posted
                        // to the main handler with both the set and the loaded list.
                        final ArrayList<Music> musicList = DatabaseManager.getInstance().getMusics(musicSet);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                AudioController.getInstance().shufflePlay(musicSet, musicList);
                            }
                        });
                    }
                };
                break;
            case R.string.add_to_list:
                // When ClickGuard rejects a repeated tap, the method returns and no load is
                // started.
                if (!ClickGuard.isClickAllowed()) {
                    return;
                }
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<Music> musicList = DatabaseManager.getInstance().getMusics(musicSet);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // The empty check runs on the main thread after loading. An empty
                                // set shows a toast instead of opening the playlist picker with
                                // request code 0.
                                if (musicList.size() == 0) {
                                    ToastUtils.show(activity, R.string.list_is_empty);
                                    return;
                                }
                                ActivityPlaylistSelect.startForResult(activity, musicList, 0);
                            }
                        });
                    }
                };
                break;
            case R.string.play_next:
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<Music> musicList = DatabaseManager.getInstance().getMusics(musicSet);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // Unlike add-to-queue, an empty list is passed through here
                                // without a toast.
                                AudioController.getInstance().appendMusicsToNext(musicList);
                            }
                        });
                    }
                };
                break;
            case R.string.add_songs:
                ActivityMusicSelect.start(activity, musicSet);
                break;
            case R.string.sort_by:
                SongSortDialog dlg=new SongSortDialog(activity, musicSet);
                // The song sort dialog for this set is anchored to the popup's anchor view.
                dlg.show(anchorView);
                break;
            case R.string.add_to_queue:
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<Music> musicSets=DatabaseManager.getInstance().getMusics(musicSet);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (musicSets.size() == 0) {
                                    ToastUtils.show(activity, R.string.list_is_empty);
                                    return;
                                }
                                // For a non-empty set, the count toast is shown before the songs
                                // are appended to the queue.
                                ToastUtils.show(activity, QueueUtils.formatCount(activity, R.string.enqueue_msg_count, musicSets.size()));
                                AudioController.getInstance().appendMusics(musicSets);
                            }
                        });
                    }
                };
                break;
            case R.string.rename:
                // The rename dialog is built for this set with mode 1.
                dialog = NewPlaylistDialog.createForSet(musicSet,1);
                break;
            case R.string.dlg_manage_artwork:
                int id=musicSet.getId();
                String folderPath=musicSet.getName();
                String coverPath=musicSet.getAlbumNetPath();
                // The artwork data uses type 1 with the set's id, its name and its network cover
                // path. The branches below only fill in the title and artist used for the picture
                // search.
                AlbumData data = new AlbumData(1,id,folderPath, coverPath,musicSet);
                if(musicSet.getId()==-6){
                    // the set name is a folder path here, so only its last segment is used
                    folderPath=musicSet.getName();
                    // E.g. a name of "/storage/Music/Rock" gives the title "Rock" and an empty
                    // artist.
                    String filename= new File(folderPath).getName();
                    data.title = filename;
                    data.artist = "";
                }else if(musicSet.getId()==-4){
                    // For id -4, the set name is used as the artist and the title is left empty.
                    data.title = "";
                    data.artist = musicSet.getName();
                }else if(musicSet.getId()==-5||musicSet.getId()==-8||musicSet.getId()>1) {
                    // For -5, -8 or any id above 1, the name becomes the title and the artist is
                    // empty.
                    folderPath=musicSet.getName();
                    data.title = folderPath;
                    data.artist = "";
                }else {
                    // For any other id, no dialog is built.
                    return;
                }
                dialog= AlbumArtworkDialog.newInstance(data);
                break;
		case R.string.clear:
            // A set with zero songs gets a toast. Otherwise an action dialog of type 4 is built
            // with an ActionArgs carrying the set.
            if (musicSet.getMusicCount() == 0) {
                ToastUtils.show(activity,R.string.list_is_empty);
                return;
            }
            ActionArgs args = new ActionArgs();
            args.setMusicSet(musicSet);
            dialog = DialogFactory.createActionDialog(4, args);

            break;
        case R.string.add_to_home_screen:
            // The home-screen shortcut is requested at once, with no background step and no
            // dialog.
            ShortcutUtil.addToHomeScreen(activity, musicSet);
            break;
        }
        // Background loads for shuffle, add-to-list, play-next and add-to-queue all go through
        // this executor.
        if (null != runnable) {
            BackgroundExecutor.execute(runnable);
        }
        if (null != dialog) {
            dialog.show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        List<MenuItem2> itemArrayList = new ArrayList();
        itemArrayList.add(MenuItem2.create(R.string.select));
        itemArrayList.add(MenuItem2.create(R.string.shuffle_all));
        // This flag is set only when Play next is shown. It also decides whether the home-screen
        // entry can appear.
        boolean showPlayNext=false;
        if(musicSet.getId()!=-1){
            itemArrayList.add(MenuItem2.create(R.string.play_next));
            showPlayNext =true;
        }
        // Add songs appears only for ids 1 and above, e.g. not for -5.
        if(musicSet.getId()>=1){
            itemArrayList.add(MenuItem2.create(R.string.add_songs));
        }
        // Sort is offered for every id except -2 and -11.
        if(musicSet.getId()!=-2&&musicSet.getId()!=-11){
            itemArrayList.add(MenuItem2.createSubmenu(R.string.sort_by));
        }
        // Rename needs -5, -4, -8 or an id above 1, so id 1 gets no rename entry.
        if(musicSet.getId()==-5||musicSet.getId()==-4||musicSet.getId()==-8||musicSet.getId()>1){
            itemArrayList.add(MenuItem2.create(R.string.rename));
        }
        // Artwork is offered only for -5, -4, -8 and -6.
        if(musicSet.getId()==-5||musicSet.getId()==-4||musicSet.getId()==-8||musicSet.getId()==-6){
            itemArrayList.add(MenuItem2.create(R.string.dlg_manage_artwork));
        }
        // Id -1 hides Play next, Add to queue and Add to list. For example, id 1 shows Select,
        // Shuffle, Play next, Add songs, Sort, Add to queue and Add to list, and may also show the
        // shortcut and clear entries.
        if(musicSet.getId()!=-1){
            itemArrayList.add(MenuItem2.create(R.string.add_to_queue));
        }
        if(musicSet.getId()!=-1){
            itemArrayList.add(MenuItem2.create(R.string.add_to_list));
        }
        // The shortcut entry needs both a set id other than -1 and launcher support for pinned
        // shortcuts.
        if(showPlayNext&&ShortcutManagerCompat.isRequestPinShortcutSupported(activity)){
            itemArrayList.add(MenuItem2.create(R.string.add_to_home_screen));
        }
        // The clear entry appears only when MusicUtils supplies a non-empty title, and that text
        // replaces the entry's default label.
        String clearTitle = MusicUtils.getClearTitle(activity, musicSet);
        if (!TextUtils.isEmpty(clearTitle)) {
            MenuItem2 menuItem = MenuItem2.create(R.string.clear);
            menuItem.setTitle(clearTitle);
            itemArrayList.add(menuItem);
        }
        return itemArrayList;
    }
}
