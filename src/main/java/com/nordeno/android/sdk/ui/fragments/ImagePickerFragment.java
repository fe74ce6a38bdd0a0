/*
 * Lists the device images whose MediaStore bucket name equals the given album's name, in a
 * three-column grid, and returns the user's pick to the calling activity as an activity result. A
 * CursorLoader queries MediaStore, and onLoadFinished turns each row into an Album entry in a list
 * shared with the adapter; an API response of album images can replace that list through
 * setImages. In single-image mode a tap returns at once. Otherwise taps are recorded in selection
 * order, each picked image is numbered by that order, and the done button returns them in that
 * order.
 */
package com.nordeno.android.sdk.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.adapters.AlbumImagesAdapter;
import com.nordeno.android.sdk.api.model.APIResponse;
import com.nordeno.android.sdk.api.model.Album;
import com.nordeno.android.sdk.api.model.AlbumImages;
import com.nordeno.android.sdk.helpers.BundleHelper;
import com.nordeno.android.sdk.helpers.ResourcesHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Shared with the adapter and only cleared and refilled, never reassigned, so the adapter
     * keeps seeing the current contents.
     */
    private ArrayList<Album> images = new ArrayList<>();

    /**
     * Grid positions in the order they were picked; that order numbers the images and orders the
     * returned list.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();

    private AlbumImagesAdapter adapter;
    private String requestImages;
    private GridView gridView;
    private Cursor cursor;
    private Album album;
    private boolean oneImage;
    private boolean showAnimated;

    public static ImagePickerFragment newInstance(Album album, boolean oneImage, boolean showAnimated) {
        ImagePickerFragment fragment = new ImagePickerFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("nordeno_album", album);
        bundle.putBoolean("one_image", oneImage);
        bundle.putBoolean("show_animated", showAnimated);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When absent, single-image mode defaults to off and showing animated images defaults to
        // on.
        album = (Album) BundleHelper.fromBundle(getArguments(), "nordeno_album");
        oneImage = BundleHelper.fromBundle(getArguments(), "one_image", false);
        showAnimated = BundleHelper.fromBundle(getArguments(), "show_animated", true);
        adapter = new AlbumImagesAdapter(getActivity(), images, oneImage);
        selectedPositions = BundleHelper.fromBundle(savedInstanceState, "selectedPositions", new ArrayList<Integer>());
    }

    @Override
    public View onCreateCustomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.nordeno_fragment_image_picker, container, false);

        gridView = (GridView) v.findViewById(R.id.nordeno_items);
        // Screen width minus one large spacing, split three ways; for example (1080 - 48) / 3 =
        // 344 pixels per column.
        final int columnWidth = (ResourcesHelper.getScreenSize().x - ResourcesHelper.getDimensionPixelSize(R.dimen.nordeno_large_spacing)) / 3;
        gridView.setColumnWidth(columnWidth);
        gridView.setAdapter(adapter);

        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A single pick finishes the activity at once with that image as the result and
                // skips selection tracking.
                if (oneImage) {
                    Intent intent = new Intent();
                    intent.putExtra("com.nordeno.android.sdk.extraKeys.data", (Serializable) images.get(position));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    // The grid has already toggled the checked state when this runs, so
                    // isItemChecked gives the new state.
                    if (gridView.isItemChecked(position)) {
                        selectedPositions.add(position);
                    } else {
                        // The Integer cast makes this remove the value rather than the index; with
                        // [5, 2], removing position 2 as an int would target index 2 and throw.
                        selectedPositions.remove(((Integer) position));
                    }
                    setItemPositions();
                }
            }
        });

        v.findViewById(R.id.nordeno_close_button).setOnClickListener(this);
        v.findViewById(R.id.nordeno_done).setOnClickListener(this);

        return v;
    }

    /**
     * Numbers each selected image 1, 2, 3… by its place in selectedPositions, then redraws so the
     * adapter can show the numbers.
     */
    private void setItemPositions() {
        for (int i = 0; i < selectedPositions.size(); i++) {
            images.get(selectedPositions.get(i)).setOrder(i + 1);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setResponse(@NonNull APIResponse response, @NonNull String type) {
        super.setResponse(response, type);
        if (isMyRequest(response, requestImages)) {
            if (response.isSuccess()) {
                setImages((AlbumImages) response);
            } else {
                onError(response);
            }
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        // Starts the query only when nothing is loaded yet, so a screen that already has images
        // keeps them.
        if (images.size() == 0) {
            getImages();
        }
    }

    private void getImages() {
        // Id 1001 lives in the activity's LoaderManager and is destroyed under the same id in
        // onDestroy; initLoader reuses an existing loader with that id instead of building a new
        // one.
        getActivity().getSupportLoaderManager().initLoader(1001, null, this);
    }

    @Override
    public void onDestroy() {
        getActivity().getSupportLoaderManager().destroyLoader(1001);
        super.onDestroy();
    }

    /**
     * Drops GIF files unless animated images are shown, then replaces the list. The selection and
     * checked state are cleared because old positions no longer match. Needs gridView, so the view
     * must exist.
     */
    private void setImages(AlbumImages albumImages) {
        List<Album> images = new ArrayList<>();
        for (Album image : albumImages.getImages()) {
            if (!showAnimated && image.getThumbnail().getSource().endsWith(".gif")) {
                continue;
            }
            images.add(image);
        }
        this.images.clear();
        selectedPositions.clear();
        gridView.clearChoices();
        this.images.addAll(images);
        adapter.notifyDataSetChanged();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.ImageColumns.ORIENTATION,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
        };
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // Matches rows whose bucket name equals the album name, which is bound as a query
        // argument; rows come back with the highest _id first.
        String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " =?";
        String[] selectionArgs = new String[]{album.getName()};

        String sortOrder = MediaStore.Files.FileColumns._ID + " DESC";

        return new CursorLoader(getActivity(), uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        // A new cursor replacing a loaded list invalidates the old positions, so the selection and
        // the grid's checked state are cleared. The first load keeps a selection restored from state,
        // and the same cursor, delivered again when the screen starts again, keeps the selection.
        if (c != cursor && !images.isEmpty()) {
            selectedPositions.clear();
            gridView.clearChoices();
        }
        // Kept only so the next delivery can be compared with it.
        cursor = c;
        // The list is rebuilt from scratch on every delivery.
        images.clear();
        if (c != null) {
            final int columnSource = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            final int columnOrientation = c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);
            if (c.moveToFirst()) {
                do {
                    Album image = new Album();
                    // Thumbnail and full image share one Image object holding the file path from
                    // the DATA column.
                    image.setKey("photos");

                    Album.Image thumb = new Album.Image();
                    thumb.setSource(c.getString(columnSource));
                    image.setThumbnail(thumb);
                    image.setImage(thumb);

                    image.setRotation(c.getInt(columnOrientation));
                    // In a do-while loop, continue jumps to the moveToNext condition, so a skipped
                    // GIF still moves the cursor on.
                    if (!showAnimated && thumb.getSource().endsWith(".gif")) {
                        continue;
                    }
                    images.add(image);
                } while (c.moveToNext());
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The built entries hold only strings and ints read from the cursor, so nothing here depends
     * on the cursor after a reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ArrayList is Serializable; onCreate reads it back, with an empty list when there is
        // no saved state.
        outState.putSerializable("selectedPositions", selectedPositions);
    }

    @Override
    public String getFragmentName() {
        return getString(R.string.nordeno_screen_image_picker);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nordeno_close_button) {
            // Closing reports a cancelled result and removes this fragment instead of finishing
            // the activity.
            getActivity().setResult(Activity.RESULT_CANCELED);
            removeCurrentFragment(true);
        } else if (v.getId() == R.id.nordeno_done) {
            int resultCode;
            final Intent intent = new Intent();
            // Copies the selected images in selection order; with nothing selected the result is
            // RESULT_CANCELED with an empty intent.
            if (selectedPositions.size() > 0) {
                resultCode = Activity.RESULT_OK;
                AlbumImages albumImages = new AlbumImages();
                albumImages.setImages(new ArrayList<Album>());
                for (int i = 0; i < selectedPositions.size(); i++) {
                    albumImages.getImages().add(images.get(selectedPositions.get(i)));
                }

                intent.putExtra("com.nordeno.android.sdk.extraKeys.data", albumImages);
            } else {
                resultCode = Activity.RESULT_CANCELED;
            }
            getActivity().setResult(resultCode, intent);
            getActivity().finish();
        }
    }
}
