/*
 * Stacks layers above the subclass's inflated content, all built once in initialize: a border
 * image, a finger-drawing layer and a layer of placed items. Over these sit a bottom picker, a
 * bottom advanced panel, a top tools bar and a centred text field. The tools open one mode at a
 * time, and each entry point calls exitMode first, so text, drawing and the panels close one
 * another. Touches go to the drawing layer while drawing; otherwise they pick and drag items, or
 * reach the listener on a tap over nothing. Settings changes are copied into the SDKResponse as
 * they happen, and getItems rewrites its items and drawing from the layers.
 */
package com.nordeno.android.sdk.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordeno.android.sdk.NordenoAnalyticService;
import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.adapters.StampsAdapter;
import com.nordeno.android.sdk.adapters.StylesAdapter;
import com.nordeno.android.sdk.helpers.FilesHelper;
import com.nordeno.android.sdk.helpers.ResourcesHelper;
import com.nordeno.android.sdk.helpers.TrackingHelper;
import com.nordeno.android.sdk.models.EditToolsConfig;
import com.nordeno.android.sdk.models.Frame;
import com.nordeno.android.sdk.models.FrameItem;
import com.nordeno.android.sdk.models.PackFile;
import com.nordeno.android.sdk.models.PackIconImage;
import com.nordeno.android.sdk.models.SDKResponse;
import com.nordeno.android.sdk.opengl.filters.Filter;
import com.nordeno.android.sdk.stamps.CustomStamps;
import com.nordeno.android.sdk.stamps.NordenoStamps;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The editing surface of the editor. A subclass shows the content (picture, video or GIF frames)
 * and the style; this base keeps the layers over it (border, finger drawing, placed items), the
 * tools (stickers, text, drawing, styles, and the advanced panel with crop or trim, mirror and
 * brightness, contrast and saturation), and reports to the EditToolsListener. getItems writes the
 * layers into the SDKResponse.
 */
@SuppressLint("ViewConstructor")
public abstract class EditToolsBaseView extends FrameLayout implements CanvasItemView.CanvasItemActions {

    /**
     * What the editor screen hears from its editing surface.
     */
    public interface EditToolsListener {
        void onCrop();

        void onBitmapReady(Bitmap bitmap);

        void onVideoReady(String path);

        void onVideoError(int code, String message, Exception e);

        void onLayoutClick();

        void onHideKeyboard();

        void onShowKeyboard(View editTextMode);

        void onKeyboardChanged(boolean open);

        void onEditMode(boolean editMode, CanvasItemView item);

        void onDrawingStarted();

        void onDrawingFinished();

        void onItemSelected(CanvasItemView item, boolean editMode);

        void onItemUnSelected(CanvasItemView item, boolean selected);

        void onNewStampAdded();

        void onFilterSelected();

        void onNetworkOperation();

        void onStyleSelected(String style, float alpha);

        void onRemoveStyle();

        void onFilterReady();

        void onFilterFail();

        void onNewStickerFlow();
    }

    /**
     * A stroke width in pixels, used both to paint the drawing and to report it in the
     * SDKResponse, so the two match.
     */
    private static final float DRAWING_STROKE = 12f;

    protected boolean hasStyle;
    /**
     * Starts with a default configuration, so updateIcons can already run from the constructor
     * before setEditToolsConfig is called.
     */
    protected EditToolsConfig editToolsConfig = new EditToolsConfig();
    protected Frame frame;
    protected EditToolsListener listener;
    protected SDKResponse sdkResponse = new SDKResponse();
    protected Filter filter;
    protected Bitmap overlay;
    protected String videoFile;
    protected boolean mirrored;
    protected float brightness = 0f;
    protected float contrast = 1f;
    protected float saturation = 1f;
    protected boolean processingVideo;

    /**
     * 1 is normal GIF speed; the speed slider keeps it at 0.25 or more.
     */
    private float speedRatio = 1f;
    private Bitmap colorPickerBitmap;
    /**
     * 0 means the crop or trim button is not offered.
     */
    private int cropIcon;

    private ImageView borderView;
    private DrawingView drawingView;
    private FrameLayout itemsView;
    private LinearLayout toolsBar;
    private RecyclerView picker;
    private LinearLayout advancedPanel;
    private EditText textInput;
    /**
     * Placed items in the order they were added, which is also their stacking order in itemsView;
     * findItem walks it backwards to hit the topmost item first.
     */
    private final List<CanvasItemView> items = new ArrayList<>();
    /**
     * The item being dragged, scaled or edited as text; null when there is none.
     */
    private CanvasItemView selectedItem;
    private boolean textMode;
    private boolean drawingMode;
    /**
     * True between onScaleStart and onScaleEnd; onInterceptTouchEvent then leaves the touches with
     * the item being scaled.
     */
    private boolean scaling;
    /**
     * Keeps textWatcher from being added twice.
     */
    private boolean listenersSet;

    public EditToolsBaseView(Context context) {
        super(context);
        initialize();
    }

    public EditToolsBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public EditToolsBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected abstract int getLayoutId();

    /**
     * Looks up the content views of the layout.
     */
    protected abstract void createViews();

    public abstract void showImage();

    public abstract void setImage(String file);

    public abstract void setImage(Bitmap bitmap);

    public abstract void setPreviewImage(String file);

    public abstract void showGif(ArrayList<String> frames);

    public abstract void stopPlayback();

    public abstract void setFilter(Filter filter);

    /**
     * The view showing the style, or null when there is none.
     */
    public abstract View getStyleView();

    public abstract void updateStyleAlpha(float alpha);

    /**
     * Takes the shown content as a bitmap; with picker, for picking a color from it.
     */
    public abstract void getBitmap(boolean picker);

    /**
     * Runs from every constructor before any subclass field initializer, so the subclass's
     * getLayoutId and createViews must not rely on the subclass's own initialized fields.
     */
    private void initialize() {
        inflate(getContext(), getLayoutId(), this);
        createViews();

        // Children are added in order, so each one sits above the ones before it: content, border,
        // drawing, items, then the controls.
        borderView = new ImageView(getContext());
        borderView.setScaleType(ImageView.ScaleType.FIT_XY);
        borderView.setVisibility(GONE);
        addView(borderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        drawingView = new DrawingView(getContext());
        addView(drawingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        itemsView = new FrameLayout(getContext());
        addView(itemsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int spacing = ResourcesHelper.getDimensionPixelSize(R.dimen.nordeno_medium_spacing);
        picker = new RecyclerView(getContext());
        picker.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        picker.setBackgroundColor(0x99000000);
        picker.setVisibility(GONE);
        LayoutParams pickerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                ResourcesHelper.getDimensionPixelSize(R.dimen.nordeno_effects_grid), Gravity.BOTTOM);
        addView(picker, pickerParams);

        advancedPanel = new LinearLayout(getContext());
        advancedPanel.setOrientation(LinearLayout.VERTICAL);
        advancedPanel.setBackgroundColor(0x99000000);
        advancedPanel.setPadding(spacing, spacing, spacing, spacing);
        advancedPanel.setVisibility(GONE);
        addView(advancedPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        toolsBar = new LinearLayout(getContext());
        toolsBar.setOrientation(LinearLayout.HORIZONTAL);
        toolsBar.setGravity(Gravity.CENTER);
        toolsBar.setPadding(spacing, spacing, spacing, spacing);
        addView(toolsBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        textInput = new EditText(getContext());
        textInput.setTextColor(Color.WHITE);
        textInput.setBackgroundColor(0x99000000);
        textInput.setVisibility(GONE);
        addView(textInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Needs toolsBar to exist, which is why it comes last.
        updateIcons();
    }

    // ---------------------------------------------------------------------------------------
    // Settings from the editor screen

    public void setEditToolsConfig(EditToolsConfig editToolsConfig) {
        // null keeps the current configuration, but the icons are rebuilt either way.
        if (editToolsConfig != null) {
            this.editToolsConfig = editToolsConfig;
        }
        updateIcons();
    }

    public void setFrame(Frame frame) {
        this.frame = frame;
        updateIcons();
    }

    public void setEditToolsListener(EditToolsListener listener) {
        this.listener = listener;
    }

    public void setSdkResponse(SDKResponse sdkResponse) {
        this.sdkResponse = sdkResponse;
    }

    /**
     * The icon of the crop (pictures) or trim (videos) tool in the advanced panel; 0 for none.
     */
    public void setCropIcon(int drawable) {
        this.cropIcon = drawable;
    }

    /**
     * Shows the tools the configuration allows for the current content.
     */
    public void updateIcons() {
        // The bar is cleared and rebuilt on each call, so repeated calls do not add duplicate
        // buttons.
        toolsBar.removeAllViews();
        if (editToolsConfig.enableStickers()) {
            addTool(R.string.nordeno_label_stickers, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStickers();
                }
            });
        }
        // Text needs a font; addText takes the first font of the packs.
        if (!SDKApplication.getPacks().getFonts().isEmpty()) {
            addTool(R.string.nordeno_label_text, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    addText();
                }
            });
        }
        // Drawing is offered whatever the configuration.
        addTool(R.string.nordeno_label_draw, new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawing();
            }
        });
        // Styles are offered only for picture frames; with no frame set, or for video and GIF, the
        // button is left out.
        if (frame != null && frame.getType() == Frame.ClipType.PICTURE && !SDKApplication.getPacks().getStyles().isEmpty()) {
            addTool(R.string.nordeno_label_styles, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStyles();
                }
            });
        }
    }

    private void addTool(int label, OnClickListener onClick) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(onClick);
        // Zero width with weight 1 shares the bar evenly between the buttons.
        toolsBar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
    }

    // ---------------------------------------------------------------------------------------
    // Content

    public void showVideo(String file) {
        // Only stores the path here; onResume calls this again for a video frame.
        this.videoFile = file;
    }

    /**
     * A trimmed video replaces the one shown.
     */
    public void setVideoFile(String videoFile) {
        this.videoFile = videoFile;
    }

    public void onSpeedChanged(float speedRatio) {
        this.speedRatio = speedRatio;
    }

    /**
     * The GIF's frame time relative to the standard interval (2 is half as fast).
     */
    public float getSpeedRatio() {
        return speedRatio;
    }

    /**
     * The bitmap itself is not kept here, only the flag that hasOverlay reads.
     */
    public void setStyle(Bitmap bitmap) {
        hasStyle = true;
    }

    public void removeStyle() {
        hasStyle = false;
    }

    public void onStyleAlphaChanged(float alpha) {
        sdkResponse.setStyleAlpha(alpha);
    }

    protected void setBitmapForColorPicker(Bitmap bitmap) {
        // The old bitmap is recycled unless the same one is being set again, which would otherwise
        // recycle the bitmap just handed in. Passing null frees the current one.
        if (colorPickerBitmap != null && colorPickerBitmap != bitmap) {
            colorPickerBitmap.recycle();
        }
        colorPickerBitmap = bitmap;
    }

    /**
     * Picture overlays drawn over the content when it is saved.
     */
    public void setOverlay(Bitmap overlay) {
        this.overlay = overlay;
    }

    /**
     * Saves the video with what was added to it; the result goes to onVideoReady. This surface does
     * not draw on videos, so the video is handed back as it is.
     */
    public void saveVideo() {
        if (listener != null) {
            listener.onVideoReady(videoFile);
        }
    }

    /**
     * Saves the GIF frames with what was added to them; here the frames are handed back as they
     * are, through onVideoReady with no file.
     */
    public void saveGif() {
        if (listener != null) {
            listener.onVideoReady(null);
        }
    }

    public boolean isProcessingVideo() {
        return processingVideo;
    }

    /**
     * True when a video still has to be drawn again with a filter or settings.
     */
    public boolean hasToProcessVideo() {
        // Only filter and content settings count here; items placed over the video do not.
        return videoFile != null && hasFilter();
    }

    public void onPause() {
        stopPlayback();
    }

    public void onResume() {
        // showVideo is called again only for a video frame with a known file; onPause stopped
        // playback through stopPlayback.
        if (videoFile != null && frame != null && frame.getType() == Frame.ClipType.VIDEO) {
            showVideo(videoFile);
        }
    }

    public void onDestroy() {
        // Both the views and the list are cleared, so findItem and getItems no longer see the old
        // items.
        itemsView.removeAllViews();
        items.clear();
        setBitmapForColorPicker(null);
        if (overlay != null) {
            overlay.recycle();
            overlay = null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Layers

    public View getDrawingView() {
        return drawingView;
    }

    public View getItemsView() {
        return itemsView;
    }

    public View getBorderView() {
        return borderView;
    }

    /**
     * True when anything is drawn over the content: items, drawing, a border or a style.
     */
    public boolean hasOverlay() {
        // A border counts only while its view is visible.
        return !items.isEmpty() || drawingView.hasDrawing() || borderView.getVisibility() == VISIBLE || hasStyle;
    }

    /**
     * True when the content itself is changed: a filter, a mirror, or brightness, contrast or
     * saturation moved from their neutral values.
     */
    public boolean hasFilter() {
        // Compared exactly: the contrast bar at 50 gives 50 / 100 * 2 = 1.0 and counts as neutral,
        // while 49 gives 0.98 and counts as a filter.
        return filter != null || mirrored || brightness != 0f || contrast != 1f || saturation != 1f;
    }

    /**
     * Writes the items and the drawing into the SDKResponse.
     */
    public void getItems() {
        // Stickers, overlays and texts are cleared first, so calling this again does not add each
        // item twice.
        sdkResponse.clearStickers();
        sdkResponse.clearOverlays();
        sdkResponse.clearTexts();
        for (CanvasItemView view : items) {
            FrameItem item = view.getFrameItem();
            PackIconImage icon = item.getPackIconImage();
            // Items with no icon, or with no centre or size yet, are left out.
            if (icon == null || item.getCenter() == null || item.getSize() == null) {
                continue;
            }
            PointF center = item.getCenter();
            PointF size = item.getSize();
            // Built from centre and size: centre (200, 300) and size (100, 50) give left 150, top
            // 275, right 250, bottom 325.
            RectF rect = new RectF(center.x - size.x / 2, center.y - size.y / 2, center.x + size.x / 2, center.y + size.y / 2);
            // Fonts are tested before overlays, so an item that is both goes out as text.
            if (item.isFont()) {
                sdkResponse.addText(icon.getProvider(), icon.getName(), icon.getName(), icon.getFilename(), rect, item.getAngle(),
                        item.getColorFilter(), item.getBackgroundColorFilter(), item.getText(), item.getTextSize(), item.getTextAlign());
            } else if (item.isOverlay()) {
                sdkResponse.addOverlay(icon.getProvider(), icon.getName(), icon.getName(), icon.getFilename(), rect, item.getAngle(),
                        item.getColorFilter());
            } else {
                sdkResponse.addSticker(icon.getProvider(), icon.getName(), icon.getName(), icon.getFilename(), rect, item.getAngle());
            }
        }
        // The drawing is rebuilt as well: each stroke goes out with the one stroke width and the
        // drawing color.
        sdkResponse.clearDrawing();
        for (ArrayList<float[]> stroke : drawingView.strokes) {
            sdkResponse.addDrawing(stroke, DRAWING_STROKE, drawingView.paint.getColor());
        }
        sdkResponse.setMirrored(mirrored);
    }

    /**
     * Puts the watermark picture over the content, in a corner of the area (the crop when there is
     * one).
     */
    public void addWaterMark(String file, float alpha, FrameItem.WatermarkGravity gravity, Rect area) {
        // Added through addItem like a stamp, so it joins the items list and can be hit by
        // touches.
        addItem(new FrameItem(file, alpha, gravity, area));
    }

    private CanvasItemView addItem(FrameItem item) {
        CanvasItemView view = new CanvasItemView(getContext());
        // A new item starts centred in the items layer.
        itemsView.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        int[] location = new int[2];
        // location[1] is this view's top in screen coordinates; it is handed to the item together
        // with its data.
        getLocationOnScreen(location);
        // The item reports the start and end of scaling back to this view.
        view.setCanvasItemActions(this);
        view.setData(item, location[1]);
        items.add(view);
        return view;
    }

    public void hideActions(int duration) {
        for (CanvasItemView view : items) {
            if (view.isShowingActions()) {
                view.hideActions(duration);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Tools

    /**
     * True while a tool has the surface: text, drawing, a panel or a selected item.
     */
    public boolean isEditing() {
        // A visible picker or advanced panel counts as editing, so back closes it first.
        return textMode || drawingMode || selectedItem != null || picker.getVisibility() == VISIBLE
                || advancedPanel.getVisibility() == VISIBLE;
    }

    public boolean canIGoBack() {
        if (isEditing()) {
            // Back is consumed here: the item is released and every mode closed, and false tells
            // the caller not to leave this time.
            unSelectItem();
            exitMode();
            return false;
        }
        return true;
    }

    public void unSelectItem() {
        if (selectedItem != null) {
            // The field is cleared before the callback, so a listener reading this view already
            // sees no selection.
            CanvasItemView item = selectedItem;
            selectedItem = null;
            item.setDragMode(false);
            if (listener != null) {
                listener.onItemUnSelected(item, false);
            }
        }
    }

    /**
     * Leaves text, drawing and any open panel.
     */
    public void exitMode() {
        // Only text and drawing report the end of edit mode; closing just a panel does not call
        // onEditMode.
        boolean wasEditing = textMode || drawingMode;
        if (textMode) {
            textMode = false;
            textInput.setVisibility(GONE);
            if (listener != null) {
                listener.onHideKeyboard();
            }
        }
        if (drawingMode) {
            drawingMode = false;
            if (listener != null) {
                listener.onDrawingFinished();
            }
        }
        picker.setVisibility(GONE);
        advancedPanel.setVisibility(GONE);
        // showAdvance hides the tools bar, so it is shown again here.
        toolsBar.setVisibility(VISIBLE);
        if (wasEditing && listener != null) {
            listener.onEditMode(false, null);
        }
    }

    /**
     * Text entry follows the keyboard: closing it ends the text.
     */
    public void setTextMode(boolean open) {
        if (listener != null) {
            listener.onKeyboardChanged(open);
        }
        // Closing the keyboard ends text entry; opening it only notifies the listener.
        if (!open && textMode) {
            exitMode();
        }
    }

    public void setTextChangedListeners() {
        if (!listenersSet) {
            textInput.addTextChangedListener(textWatcher);
            listenersSet = true;
        }
    }

    public void removeListeners() {
        textInput.removeTextChangedListener(textWatcher);
        listenersSet = false;
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing updates the selected item only while a text item is being edited.
            if (textMode && selectedItem != null && selectedItem.getFrameItem().isFont()) {
                selectedItem.setText(s.toString());
            }
        }
    };

    private void addText() {
        // Closes any other mode before the new text item becomes the selection.
        exitMode();
        PackIconImage font = new PackIconImage();
        // The first font in the packs' iteration order; the text button exists only when fonts
        // were present at updateIcons, so next() finds an element.
        String fontFile = SDKApplication.getPacks().getFonts().iterator().next();
        font.setName(fontFile);
        font.setFilename(fontFile);
        FrameItem item = new FrameItem(font);
        CanvasItemView view = addItem(item);
        selectedItem = view;
        textMode = true;
        // Starts empty for each new text item.
        textInput.setText(null);
        textInput.setVisibility(VISIBLE);
        textInput.requestFocus();
        TrackingHelper.trackEvent(R.string.nordeno_category_tools, R.string.nordeno_event_add_text);
        if (listener != null) {
            listener.onEditMode(true, view);
            listener.onShowKeyboard(textInput);
        }
    }

    private void toggleDrawing() {
        // The draw button toggles: a second press leaves drawing.
        if (drawingMode) {
            exitMode();
            return;
        }
        exitMode();
        drawingMode = true;
        // The bar stays visible so the draw button can end drawing; onInterceptTouchEvent leaves
        // touches on the bar to its buttons.
        toolsBar.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onEditMode(true, null);
            listener.onDrawingStarted();
        }
    }

    protected void showPanel(RecyclerView.Adapter<?> adapter) {
        // Only one panel shows at a time: the picker's adapter is replaced.
        exitMode();
        picker.setAdapter(adapter);
        picker.setVisibility(VISIBLE);
    }

    /**
     * The stamps of every sticker and overlay pack, to be placed on the content.
     */
    private void showStickers() {
        final List<PackIconImage> stamps = new ArrayList<>();
        CustomStamps packStamps = new NordenoStamps();
        for (PackFile pack : SDKApplication.getPacks().getStickers()) {
            stamps.addAll(packStamps.getItems(pack));
        }
        // Overlay packs join the stickers only when the configuration allows overlays.
        if (editToolsConfig.enableOverlays()) {
            for (PackFile pack : SDKApplication.getPacks().getOverlays()) {
                stamps.addAll(packStamps.getItems(pack));
            }
        }
        TrackingHelper.trackEvent(R.string.nordeno_category_tools, R.string.nordeno_event_open_stickers);
        showStampsPicker(stamps);
    }

    /**
     * The user's own stickers, made with the new-sticker flow.
     */
    public void showMyStickers() {
        List<PackIconImage> stamps = new ArrayList<>();
        // Lists the folder that holds the user's stickers, taken as the parent of a sticker path;
        // if there is no folder, listFiles returns null and the picker is empty.
        File[] files = new File(FilesHelper.getNewStickerPathFile("sticker")).getParentFile().listFiles();
        if (files != null) {
            for (File file : files) {
                PackIconImage icon = new PackIconImage();
                icon.setName("custom/stickers/" + file.getName());
                icon.setFilename(file.getPath());
                icon.setThumbnail(file.getPath());
                stamps.add(icon);
            }
        }
        showStampsPicker(stamps);
    }

    private void showStampsPicker(final List<PackIconImage> stamps) {
        StampsAdapter adapter = new StampsAdapter(stamps);
        adapter.addOnItemClickListener(new StampsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, PackIconImage sticker, int position) {
                addStamp(sticker);
            }

            @Override
            public void onItemDelete(View view, PackIconImage sticker, int position) {
                // The entry is removed only when the file was actually deleted.
                if (new File(sticker.getFilename()).delete()) {
                    stamps.remove(position);
                    picker.getAdapter().notifyItemRemoved(position);
                }
            }

            @Override
            public void onItemLongClick(View view, PackIconImage sticker, int position) {
                // Only files under the user's sticker folder can enter delete mode; pack stickers
                // cannot.
                if (sticker.getFilename() != null && sticker.getFilename().startsWith(FilesHelper.getNewStickerPathFile(""))) {
                    sticker.setDeleteMode(!sticker.isDeleteMode());
                    picker.getAdapter().notifyItemChanged(position);
                }
            }
        });
        showPanel(adapter);
    }

    private void addStamp(PackIconImage stamp) {
        // Closes the picker, then places the stamp in the centre.
        exitMode();
        addItem(new FrameItem(stamp));
        int action = TrackingHelper.getItemAction(stamp);
        // 0 means there is no tracking action for this stamp.
        if (action != 0) {
            TrackingHelper.trackEvent(R.string.nordeno_category_tools, action, stamp.getName());
        }
        NordenoAnalyticService analytics = NordenoAnalyticService.getInstance();
        // Content views are counted only during an active analytics session.
        if (analytics.isSessionActive()) {
            analytics.addContentView(stamp.getProvider(), stamp.getName());
        }
        if (listener != null) {
            listener.onNewStampAdded();
        }
    }

    private void showStyles() {
        List<PackIconImage> styles = new ArrayList<>();
        for (PackFile style : SDKApplication.getPacks().getStyles()) {
            PackIconImage icon = new PackIconImage();
            icon.setName(style.getKeyword());
            // The keyword serves as both name and filename, and onStyleSelected receives it at
            // full opacity.
            icon.setFilename(style.getKeyword());
            icon.setThumbnail(style.getThumbnail());
            styles.add(icon);
        }
        StylesAdapter adapter = new StylesAdapter(styles);
        adapter.addOnItemClickListener(new StylesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, PackIconImage style, int position) {
                exitMode();
                if (listener != null) {
                    listener.onNetworkOperation();
                    listener.onStyleSelected(style.getFilename(), 1f);
                }
            }
        });
        showPanel(adapter);
    }

    /**
     * The panel of the content tools the configuration allows: crop (pictures) or trim (videos),
     * mirror, and brightness, contrast and saturation.
     */
    public void showAdvance(Frame.ClipType clipType, EditToolsConfig config) {
        exitMode();
        advancedPanel.removeAllViews();
        // The crop button needs an icon, plus crop enabled for pictures or trim enabled for
        // videos; GIFs never get it.
        if (cropIcon != 0 && ((clipType == Frame.ClipType.PICTURE && config.enableCrop())
                || (clipType == Frame.ClipType.VIDEO && config.enableTrim()))) {
            ImageButton crop = new ImageButton(getContext());
            crop.setImageResource(cropIcon);
            crop.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitMode();
                    if (listener != null) {
                        listener.onCrop();
                    }
                }
            });
            advancedPanel.addView(crop);
        }
        if (config.enableMirror()) {
            Button mirror = new Button(getContext());
            mirror.setText(R.string.nordeno_label_mirror);
            mirror.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMirrorChanged(!mirrored);
                }
            });
            advancedPanel.addView(mirror);
        }
        if (config.enableCSBControls()) {
            // Brightness -0.5 to 0.5, contrast and saturation 0 to 2, on 0-100 bars.
            addSlider(R.string.nordeno_label_brightness, (int) ((brightness + 0.5f) * 100), new Slider() {
                @Override
                public void onValue(float fraction) {
                    // The bar starts at (brightness + 0.5) * 100, so brightness 0.2 starts at 70;
                    // moving the bar to 30 gives 0.3 - 0.5 = -0.2.
                    onBrightnessChanged(fraction - 0.5f);
                }
            });
            addSlider(R.string.nordeno_label_contrast, (int) (contrast * 50), new Slider() {
                @Override
                public void onValue(float fraction) {
                    // Bar 50 maps to 1, neutral contrast; bar 100 maps to 2.
                    onContrastChanged(fraction * 2f);
                }
            });
            addSlider(R.string.nordeno_label_saturation, (int) (saturation * 50), new Slider() {
                @Override
                public void onValue(float fraction) {
                    onSaturationChanged(fraction * 2f);
                }
            });
        }
        if (frame != null && frame.getType() == Frame.ClipType.GIF) {
            addSlider(R.string.nordeno_label_speed, (int) (speedRatio * 50), new Slider() {
                @Override
                public void onValue(float fraction) {
                    // Bar 10 would give 0.2 and is raised to 0.25; bar 50 gives 1, normal speed.
                    onSpeedChanged(Math.max(0.25f, fraction * 2f));
                }
            });
        }
        // The panel replaces the tools bar until exitMode shows the bar again.
        toolsBar.setVisibility(GONE);
        advancedPanel.setVisibility(VISIBLE);
    }

    private interface Slider {
        void onValue(float fraction);
    }

    private void addSlider(int label, int progress, final Slider slider) {
        TextView title = new TextView(getContext());
        title.setText(label);
        title.setTextColor(Color.WHITE);
        advancedPanel.addView(title);
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(100);
        // Clamped because a stored value can map outside 0-100; contrast 2.5, for example, would
        // give 125.
        bar.setProgress(Math.max(0, Math.min(100, progress)));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Ignores setProgress calls, so building the panel does not fire the setters.
                if (fromUser) {
                    slider.onValue(value / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        advancedPanel.addView(bar);
    }

    /**
     * The filters the content can be shown with; none on this surface.
     */
    public void showFilters() {
        // Reports failure at once, as there is nothing to show.
        if (listener != null) {
            listener.onFilterFail();
        }
    }

    public void onMirrorChanged(boolean mirrored) {
        this.mirrored = mirrored;
        sdkResponse.setMirrored(mirrored);
    }

    public void onBrightnessChanged(float brightness) {
        this.brightness = brightness;
        sdkResponse.getAdvancedSettings().setBrightness(brightness);
    }

    public void onContrastChanged(float contrast) {
        this.contrast = contrast;
        sdkResponse.getAdvancedSettings().setContrast(contrast);
    }

    public void onSaturationChanged(float saturation) {
        this.saturation = saturation;
        sdkResponse.getAdvancedSettings().setSaturation(saturation);
    }

    // ---------------------------------------------------------------------------------------
    // Touch: items are selected and dragged; a tap elsewhere goes to the screen.

    @Override
    public void onScaleStart(CanvasItemView scaleView) {
        scaling = true;
        // The scaled item becomes the selected one.
        selectedItem = scaleView;
        if (listener != null) {
            listener.onItemSelected(scaleView, false);
        }
    }

    @Override
    public void onScaleEnd(CanvasItemView scaleView) {
        scaling = false;
        if (listener != null) {
            listener.onItemUnSelected(scaleView, true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (drawingMode || scaling) {
            // While drawing, every touch except on the tools bar is taken from the children so
            // strokes reach the drawing layer; while scaling, none is taken and the item keeps its
            // gesture.
            return drawingMode && !isInside(toolsBar, event);
        }
        // A down outside the visible controls is taken by this view, so items are picked here by
        // findItem rather than by their own touch handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !isInside(picker, event)
                && !isInside(advancedPanel, event) && !isInside(toolsBar, event) && !isInside(textInput, event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    private static boolean isInside(View view, MotionEvent event) {
        // Hidden controls never count as hit, so their old bounds do not block touches.
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        Rect bounds = new Rect();
        // The hit rect is in this view's coordinates, the same space as event.getX and getY here,
        // because the controls are direct children.
        view.getHitRect(bounds);
        return bounds.contains((int) event.getX(), (int) event.getY());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawingMode) {
            // The drawing layer fills this view at the same position, so the event's coordinates
            // need no change.
            return drawingView.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                CanvasItemView hit = findItem(event.getX(), event.getY());
                if (hit != null) {
                    selectedItem = hit;
                    hit.setDragMode(true);
                    hit.startDrag(event.getRawX() - hit.getX(), event.getRawY() - hit.getY());
                    // Duration 0 shows the item's actions at once.
                    hit.showActions(0);
                    if (listener != null) {
                        listener.onItemSelected(hit, false);
                    }
                }
                // The down is consumed even on empty space, so the matching up arrives here and
                // can be treated as a tap.
                return true;
            case MotionEvent.ACTION_MOVE:
                // In text mode the selected text item does not move while the keyboard is open.
                if (selectedItem != null && !textMode) {
                    selectedItem.setNewPosition(event.getRawX(), event.getRawY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (selectedItem != null && !textMode) {
                    CanvasItemView item = selectedItem;
                    selectedItem = null;
                    item.setDragMode(false);
                    if (listener != null) {
                        listener.onItemUnSelected(item, true);
                    }
                } else if (selectedItem == null && listener != null && event.getAction() == MotionEvent.ACTION_UP) {
                    listener.onLayoutClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The topmost item under the point, or null.
     */
    private CanvasItemView findItem(float x, float y) {
        // Walks from the end, so where items overlap the last one added, which is on top, wins.
        for (int i = items.size() - 1; i >= 0; i--) {
            CanvasItemView view = items.get(i);
            Rect bounds = new Rect();
            view.getHitRect(bounds);
            // Hidden items are skipped even when their bounds contain the point.
            if (view.getVisibility() == VISIBLE && bounds.contains((int) x, (int) y)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Finger drawing over the content: each stroke is kept as its points.
     */
    private static class DrawingView extends View {

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * One list of points per stroke, kept in step with paths: both grow on down, and both are
         * extended on move.
         */
        final List<ArrayList<float[]>> strokes = new ArrayList<>();
        private final List<Path> paths = new ArrayList<>();
        /**
         * The stroke being drawn; null between strokes, so a stray move after an up adds nothing.
         */
        private Path current;

        DrawingView(Context context) {
            super(context);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(DRAWING_STROKE);
        }

        boolean hasDrawing() {
            return !strokes.isEmpty();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (Path path : paths) {
                canvas.drawPath(path, paint);
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    current = new Path();
                    current.moveTo(x, y);
                    paths.add(current);
                    ArrayList<float[]> stroke = new ArrayList<>();
                    stroke.add(new float[]{x, y});
                    strokes.add(stroke);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (current != null) {
                        current.lineTo(x, y);
                        strokes.get(strokes.size() - 1).add(new float[]{x, y});
                    }
                    break;
                default:
                    // Up, cancel and any other action end the stroke.
                    current = null;
                    break;
            }
            // Redrawn after each event so the line follows the finger.
            invalidate();
            return true;
        }
    }
}
