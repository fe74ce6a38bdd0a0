/*
 * Lists the device's local albums and opens the image picker for the album that is tapped. Flags
 * read from the arguments in onCreate are passed on to each image picker. initialize, which the
 * base class runs on every resume, posts a network call tagged requestAlbums, and setResponse
 * fills the list the adapter was built on. The close button marks the result cancelled and removes
 * this fragment.
 */
package com.nordeno.android.sdk.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.adapters.AlbumsAdapter;
import com.nordeno.android.sdk.api.arguments.LocalAlbumsArguments;
import com.nordeno.android.sdk.api.model.APIResponse;
import com.nordeno.android.sdk.api.model.Album;
import com.nordeno.android.sdk.api.model.Albums;
import com.nordeno.android.sdk.helpers.BundleHelper;

import java.util.ArrayList;

public class AlbumPickerFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View view;
    private AlbumsAdapter adapter;

    private Albums albums;
    /**
     * The adapter holds this same list instance, so the list is refreshed in place with clear and
     * addAll rather than being replaced.
     */
    private ArrayList<Album> albumsList = new ArrayList<>();

    private boolean oneImage = false;
    private boolean showAnimated = true;

    /**
     * Flags go into the arguments bundle, which the framework keeps across fragment recreation,
     * and onCreate reads them back from it.
     */
    public static AlbumPickerFragment newInstance(final boolean oneImage, final boolean showAnimated) {
        AlbumPickerFragment albumPickerFragment = new AlbumPickerFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.nordeno.android.sdk.extraKeys.oneImage", oneImage);
        bundle.putBoolean("com.nordeno.android.sdk.extraKeys.showAnimated", showAnimated);

        albumPickerFragment.setArguments(bundle);

        return albumPickerFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing keys give false for oneImage and true for showAnimated, matching the field
        // initialisers.
        oneImage = BundleHelper.fromBundle(getArguments(), "com.nordeno.android.sdk.extraKeys.oneImage", false);
        showAnimated = BundleHelper.fromBundle(getArguments(), "com.nordeno.android.sdk.extraKeys.showAnimated", true);

        adapter = new AlbumsAdapter(getActivity(), albumsList);
    }

    @Override
    public View onCreateCustomView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.nordeno_fragment_albums, container, false);
        
        ListView albumList = (ListView) view.findViewById(R.id.nordeno_albums);
        albumList.setOnItemClickListener(this);
        albumList.setAdapter(adapter);

        view.findViewById(R.id.nordeno_close_button).setOnClickListener(this);

        return view;
    }

    @Override
    public void setResponse(@NonNull APIResponse response, @NonNull String tag) {
        super.setResponse(response, tag);

        // Responses for other tags are ignored. A failed albums response is passed to the host's
        // error handling instead of touching the list.
        if (isMyRequest(response, "requestAlbums")) {
            if (response.isSuccess()) {
                albums = (Albums) response;

                setAlbums();
            } else {
                onError(response);
            }
        }
    }

    @Override
    public void initialize() {
        super.initialize();

        // Posted to the view's queue so the request runs after the current UI work. Because
        // initialize runs on each resume, the albums are requested again every time the screen
        // comes back.
        view.post(new Runnable() {
            @Override
            public void run() {
                getAlbums();
            }
        });
    }

    private void getAlbums() {
        makeNetworkCall(new LocalAlbumsArguments(), "requestAlbums");
    }

    private void setAlbums() {
        showLocalAlbums();
    }

    /**
     * Replaces the list contents with the local albums, so an empty result leaves an empty list
     * rather than stale entries.
     */
    private void showLocalAlbums() {
        albumsList.clear();
        albumsList.addAll(albums.getLocal());

        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;

        int itemId = item.getItemId();
        // Here Up always pops this fragment. It skips the base class's keyboard hiding and its
        // finishing of the activity on the last back-stack entry.
        if (itemId == android.R.id.home) {
            removeCurrentFragment(true);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes albumsList directly, which matches the adapter because both share
        // the same list.
        showFragment(ImagePickerFragment.newInstance(albumsList.get(position), oneImage, showAnimated));
    }

    @Override
    public String getFragmentName() {
        return getString(R.string.nordeno_screen_album_picker);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Marks the host activity's result as cancelled, then removes this fragment with the
        // fade-out animation.
        if (id == R.id.nordeno_close_button) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            removeCurrentFragment(true);
        }
    }
}
