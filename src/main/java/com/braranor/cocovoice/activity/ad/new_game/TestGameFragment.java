/*
 * Shows a game-center test page with a text field and a button; a tap opens TestMiniGameFsActivity
 * with the field's text as the "test_game_url" extra. Building the view also asks the charge
 * service to refresh.
 */
package com.braranor.cocovoice.activity.ad.new_game;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;

public class TestGameFragment extends ActionBarBaseFragment {

    @Override
    public View createView(LayoutInflater layoutInflater, final ViewGroup viewGroup, Bundle bundle) {
        View createView = super.createView(layoutInflater, viewGroup, bundle);
        setupPage();
        ServiceLocator.getChargeService().refresh();
        return createView;
    }

    private void setupPage() {
        final View addCustomView = addCustomView(R.layout.test_game_center_fragment);
        setTitleRes2(R.string.baba_gamecenter);
        setNavigationBackVisible(true);
        addCustomView.findViewById(R.id.test_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TestGameFragment.this.getContext(), TestMiniGameFsActivity.class);
                // The text is read when the button is tapped, not when the page is built, and it
                // is trimmed; an empty field sends an empty string.
                intent.putExtra("test_game_url", ((EditText) addCustomView.findViewById(R.id.test_edit)).getText().toString().trim());
                TestGameFragment.this.startActivity2(intent);
            }
        });
    }

    @Override
    public int getFragmentKey() {
        return 65;
    }
}
