/*
 * Lists the user's stored playlists, lets the user add one from the menu, rename one from a row or
 * open one in TracksActivity, and shows an empty-state image and message when there are none. The
 * adapter and the activity read the same list from getUserData(), and each change to that list is
 * made inside a getRealm() transaction before the adapter is told what changed. Dialog buttons and
 * row callbacks are static nested classes that hold the activity. SavePlaylistListener chooses
 * between adding and renaming by whether the playlist is already in that list.
 */
package galmerex.com.mixtapes.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.GalmeRex.Mixtapes.R;
import com.bumptech.glide.Glide;

import io.realm.RealmList;

import galmerex.com.mixtapes.component.SpacingItemDecoration;
import galmerex.com.mixtapes.model.api.Playlist;
import galmerex.com.mixtapes.model.api.Track;
import galmerex.com.mixtapes.view.adapter.PlaylistAdapter;

import java.util.List;

public class PlaylistActivity extends BaseActivity {

    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.iv_background) ImageView ivBackground;
    @Bind(R.id.tv_error_message) TextView tvErrorMessage;

    /**
     * Created in onCreate; onResume and the listeners use it, so they rely on onCreate having run
     * first.
     */
    PlaylistAdapter adapter;
    /**
     * Built when the field is set, so it holds this activity from construction on.
     */
    PlaylistAdapter.AdapterCallback adapterCallback = new PlaylistCallback(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // actionBar comes from BaseActivity and may be null, so the title and up arrow are set
        // only when it exists.
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.nav_playlist));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        LinearLayoutManager llm = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(llm);

        SpacingItemDecoration divider = new SpacingItemDecoration(this, R.dimen.item_mixtape_offset_decor);
        mRecyclerView.addItemDecoration(divider);

        // The adapter gets the same list the user data returns, plus the Realm, so it shows the
        // stored playlists.
        List<Playlist> playlists = getUserData().getPlaylists();
        adapter = new PlaylistAdapter(playlists, adapterCallback, getRealm());
        mRecyclerView.setAdapter(adapter);

        // Checked only once here; after that, addPlaylist, updateOnResume and onPlaylistDeleted
        // keep the empty state in step with the list.
        if (playlists.size() <= 0) {
            showEmptyState(R.drawable.bg_empty_playlist, getString(R.string.start_creating_playlist));
        }
    }

    /**
     * A resource id of 0 becomes a null model for Glide; callers pass 0 and an empty message to
     * take the empty state away once playlists exist.
     */
    private void showEmptyState(int defaultImageResourceId, String message) {
        // Skipped while the activity is finishing, so no image load starts for a closing screen.
        if (!isFinishing()) {
            Integer resourceId;
            if (defaultImageResourceId == 0) {
                resourceId = null;
            } else {
                resourceId = defaultImageResourceId;
            }

            Glide.with(this)
               .load(resourceId)
               .into(ivBackground);
            tvErrorMessage.setText(message);
        }
    }

    /**
     * Shows a dialog for naming a new playlist or editing an existing one
     * @param title             Message shown inside the dialog
     * @param playlist          Set playlist if we are editing, otherwise create a new one
     */
    public void showPlaylistDialog(String title,final Playlist playlist) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        final EditText etName = new EditText(this);
        // Prefilled with the current name, so a rename starts from it; playlist must not be null.
        etName.setText(playlist.getName());
        dialog.setTitle(getString(R.string.playlist));
        dialog.setMessage(title);
        dialog.setView(etName);

        // The listener keeps the EditText and reads the typed name only when OK is pressed.
        dialog.setPositiveButton(android.R.string.ok,
                new SavePlaylistListener(this, etName, playlist));

        dialog.setNegativeButton(android.R.string.cancel, new CancelPlaylistListener(this));

        dialog.show();
    }

    /**
     * Inserts the playlist at the top and notifies adapter that an item has been inserted there
     * @param playlist          Newly created playlist from dialog
     */
    private void addPlaylist(Playlist playlist) {
        // The list belongs to the Realm, so the insert runs inside a transaction; index 0 puts the
        // newest first, e.g. [A, B] becomes [New, A, B].
        getRealm().beginTransaction();
        getUserData().getPlaylists().add(0, playlist);
        getRealm().commitTransaction();

        //Update adapter
        // The adapter is given the library's list again after the insert, then told only about
        // position 0.
        adapter.setPlaylists(getUserData().getPlaylists());
        // Announcing only position 0 moves A and B down to positions 1 and 2 without redrawing
        // every row.
        adapter.notifyItemInserted(0);

        // The list now holds at least one playlist, so the empty state is cleared.
        showEmptyState(0, "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_playlist, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_add:
                // Not yet in the user's list, which is how SavePlaylistListener knows to add it
                // rather than rename it.
                Playlist playlist = new Playlist();
                showPlaylistDialog(getString(R.string.enter_playlist), playlist);
                break;
            case android.R.id.home:
                finish();
                break;
        }
        // Both handled cases still fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateOnResume();
    }

    /** The list again (the player may have added a playlist), its empty state, and the banner. */
    public void updateOnResume() {
        RealmList<Playlist> playlists = getUserData().getPlaylists();
        adapter.setPlaylists(playlists);
        adapter.notifyDataSetChanged();
        // Only hides the empty state; showing it is left to onCreate and onPlaylistDeleted.
        if (playlists.size() > 0) showEmptyState(0, "");
        resumeScreen();
    }

    /** Opens a playlist's tracks, renames a playlist, or shows the empty state after a delete. */
    static class PlaylistCallback implements PlaylistAdapter.AdapterCallback {

        private final PlaylistActivity activity;

        PlaylistCallback(PlaylistActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onOpenPlaylist(int position) {
            // position indexes the same list the adapter shows, and it is the position, not the
            // playlist, that is sent to TracksActivity.
            Playlist playlist = activity.getUserData().getPlaylists().get(position);
            Intent intent = new Intent(activity, TracksActivity.class);
            intent.putExtra(TracksActivity.isPlaylistExtra, true);
            intent.putExtra(TracksActivity.playlistPositionExtra, position);
            intent.putExtra(TracksActivity.titleExtra, playlist.getName());
            activity.startActivity(intent);
        }

        @Override
        public void onRenamePlaylist(Playlist playlist) {
            activity.showPlaylistDialog(activity.getString(R.string.rename_playlist), playlist);
        }

        @Override
        public void onPlaylistDeleted() {
            // Runs after a delete; a count of 0 means no playlist is left.
            if (activity.adapter.getItemCount() == 0) {
                activity.showEmptyState(R.drawable.bg_empty_playlist, activity.getString(R.string.start_creating_playlist));
            }
        }
    }

    /**
     * A new playlist is added under the typed name (the default name when none is typed); an
     * existing one is renamed when a name is typed.
     */
    static class SavePlaylistListener implements DialogInterface.OnClickListener {

        private final PlaylistActivity activity;
        private final EditText etName;
        private final Playlist playlist;

        SavePlaylistListener(PlaylistActivity activity, EditText etName, Playlist playlist) {
            this.activity = activity;
            this.etName = etName;
            this.playlist = playlist;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String name = etName.getText().toString().trim();
            // A playlist from a row is already in the stored list (rename); one from the add menu
            // item is not (new).
            if (activity.getUserData().getPlaylists().contains(playlist)) {
                // e.g. a name of "   " trims to empty, so the old name stays and the dialog just
                // closes.
                if (name.isEmpty()) return;
                activity.getRealm().beginTransaction();
                playlist.setName(name);
                activity.getRealm().commitTransaction();
                // The renamed row's position isn't known here, so the whole list is refreshed.
                activity.adapter.notifyDataSetChanged();
            } else {
                // e.g. " Road Trip " is saved as "Road Trip", while an empty entry falls back to
                // the app name string.
                playlist.setName(name.isEmpty() ? activity.getString(R.string.app_name) : name);
                // Given an empty track list before it is stored.
                playlist.setTracks(new RealmList<Track>());
                activity.addPlaylist(playlist);
            }
        }
    }

    /**
     * Closes the dialog without changing any playlist.
     */
    static class CancelPlaylistListener implements DialogInterface.OnClickListener {

        private final PlaylistActivity activity;

        CancelPlaylistListener(PlaylistActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
