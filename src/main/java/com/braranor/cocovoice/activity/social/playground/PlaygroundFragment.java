/*
 * Shows a vertical list of playground entries and opens one when tapped. setupPage builds the
 * RecyclerView, registers for event 15 with EventDispatcher and asks
 * PlaygroundManager.refreshPlaygrounds for data. When event 15 arrives with an OK code in args[1],
 * playgrounds is reloaded from PlaygroundManager.getPlaygrounds and the adapter redraws; any other
 * code shows an error toast. Until then playgrounds is null and the list is empty. Each row's
 * badge depends on its mark: 3 shows the free icon, 2 the hot badge, and 1 the new badge until
 * PlaygroundManager.isClicked reports that id. The listener is removed in onDestroy.
 */
package com.braranor.cocovoice.activity.social.playground;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.config.AppPaths;
import com.braranor.cocovoice.dao.model.PlaygroundInfoModel;
import com.braranor.cocovoice.service.EventDispatcher;
import com.selvevik.errorcode.proto.ECocoErrorcode;

import java.util.List;

public class PlaygroundFragment extends ActionBarBaseFragment implements EventDispatcher.Listener {

    private List<PlaygroundInfoModel> playgrounds;

    private final int maxItems = 8;
    private RecyclerView recyclerView;

    private PlaygroundAdapter adapter;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createView(inflater, container, savedInstanceState);
        setupPage();
        return view;
    }

    private void setupPage(){
        setNavigationBackVisible(true);
        setTitleRes2(R.string.baba_social_playground);

        View contentView = addCustomView(R.layout.fragment_playground);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.playground_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new PlaygroundAdapter();
        recyclerView.setAdapter(adapter);

        // Draws the list before any data is loaded, so it starts empty because playgrounds is
        // still null.
        refreshList();
        // Registered before the refresh request so the completion event is not missed.
        EventDispatcher.getInstance().addListener(this, 15);

        PlaygroundManager.refreshPlaygrounds();

        commitHost();
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEvent(int eventId, Object... args) {
        // Events with no arguments are ignored; for the rest, loading is dismissed and the error
        // code is parsed from the string form of the second argument.
        if(args == null || args.length <= 0) {
            return;
        }
        dismissLoading();
        Integer errorCode = Integer.parseInt("" + args[1]);
        if(15 == eventId) {
            if(errorCode == ECocoErrorcode.ECocoErrorcode_OK.getValue()) {
                playgrounds = PlaygroundManager.getPlaygrounds();
                adapter.notifyDataSetChanged();
            }else{
                showShortToast(getFormatString(R.string.baba_errorcode, errorCode));
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the addListener call in setupPage, with the same event id.
        EventDispatcher.getInstance().removeListener(this, 15);
    }

    private void onReachedEnd() {

    }

    /**
     * Holds one row's views and the model bound to it; the click handler reads model when clicked,
     * so a recycled holder opens the entry currently bound.
     */
    private class PlaygroundViewHolder extends RecyclerView.ViewHolder{

        SimpleDraweeView logoView;
        TextView nameView;
        TextView descriptionView;
        private PlaygroundInfoModel model;

        private View freeIcon;
        private SimpleDraweeView hotIcon;

        public void setModel(PlaygroundInfoModel model) {
            this.model = model;
        }

        public PlaygroundViewHolder(View itemView) {
            super(itemView);
            logoView = (SimpleDraweeView) itemView.findViewById(R.id.item_dapp_logo);
            nameView = (TextView) itemView.findViewById(R.id.item_dapp_name);
            descriptionView = (TextView) itemView.findViewById(R.id.item_dapp_description);

            freeIcon = itemView.findViewById(R.id.icon_free);
            hotIcon = (SimpleDraweeView) itemView.findViewById(R.id.icon_hot);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlaygroundManager.openPlayground(getContext(), model);
                    // A mark 1 "new" badge is hidden right after opening; on later binds
                    // bindHolder shows it only while PlaygroundManager.isClicked returns false for
                    // that id.
                    if(model.getMark() == 1) {
                        hotIcon.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private class PlaygroundAdapter extends RecyclerView.Adapter{

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindHolder((PlaygroundViewHolder) viewHolder , i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        public PlaygroundViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playground, parent, false);
            return new PlaygroundViewHolder(view);
        }

        public void bindHolder(final PlaygroundViewHolder holder, int position) {
            // A position without a model clears the row and returns, leaving its model and badges
            // as they were.
            if(playgrounds == null || position >= playgrounds.size()) {
                holder.logoView.setImageURI("");
                holder.nameView.setText("");
                holder.descriptionView.setText("");
                return;
            }
            PlaygroundInfoModel model = playgrounds.get(position);
            holder.setModel(model);

            holder.logoView.setImageURI(model.getLogo());
            holder.nameView.setText(model.getName());
            holder.descriptionView.setText(model.getDescription());

            // Rows with an empty name or description hide that view instead of leaving a blank
            // line.
            if(TextUtils.isEmpty(model.getName())) {
                holder.nameView.setVisibility(View.GONE);
            }else{
                holder.nameView.setVisibility(View.VISIBLE);
            }

            if(TextUtils.isEmpty(model.getDescription())) {
                holder.descriptionView.setVisibility(View.GONE);
            }else{
                holder.descriptionView.setVisibility(View.VISIBLE);
            }

            if(model.getMark() == 3) {
                holder.freeIcon.setVisibility(View.VISIBLE);
            }else{
                holder.freeIcon.setVisibility(View.GONE);
            }

            // Mark 2 always shows the hot badge; mark 1 shows the new badge only until the entry
            // has been clicked.
            if(model.getMark() == 2 || (model.getMark() == 1 && !PlaygroundManager.isClicked(model.getId()))) {
                //new or hot
                holder.hotIcon.setVisibility(View.VISIBLE);

                int resId = model.getMark() == 2 ? R.drawable.pg_hot : R.drawable.pg_new;
                // The badge is an animated image loaded through Fresco from AppPaths.imageBaseUrl
                // with the drawable id appended, and it plays on its own.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setAutoPlayAnimations(true)
                        .setUri(Uri.parse(AppPaths.imageBaseUrl + resId)).build();
                holder.hotIcon.setController(controller);
            }else{
                holder.hotIcon.setVisibility(View.GONE);
            }

            if(position == playgrounds.size() -1) {
                onReachedEnd();
            }

        }

        @Override
        public int getItemCount() {
            return playgrounds == null ? 0 : playgrounds.size();
        }
    }

    @Override
    public int getFragmentKey() {
        return 55;
    }
}
