/*
 * Collects the user's gender and age band before moving on to group tag selection. Two
 * action-sheet pickers write gender, ageOption and the matching minAge and maxAge, and
 * updateNextButton enables Next only once both a gender and an age band are chosen. Next pushes a
 * SocialGroupTagFragment targeted at that gender and age range, and this page removes itself when
 * that fragment reports the interest saved. Leaving by back or by the navigation button asks for
 * confirmation first.
 */
package com.braranor.cocovoice.activity.social.groupnearby;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.RoundCornerRelativeRow;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.emoji.EmojiManager;
import com.selvevik.javaserver.groupchat.proto.SocialGroupTag;

public class PersonalizationEditFragment extends ActionBarBaseFragment {

  private int ageOption; //1:0~17; 2:18~24; 3:25~34; 4:35~44; 5:45~54; 6:55~100
  private int gender;//1: male; 2: female; 3: prefer not to say
  /**
   * Bounds of the chosen age band, passed to SocialGroupTagFragment.setTarget; both stay 0 until
   * an age is picked.
   */
  private int minAge;
  private int maxAge;
  private Button nextButton;
  private ContactAvatarWidget avatarWidget;
  private TextView genderText;
  private TextView ageText;


  @Override
  public void onCreate2(Bundle savedInstanceState) {
    super.onCreate2(savedInstanceState);
  }

  @Override
  public View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    if (this.isDestroyed()) {
      return null;
    } else {
      View view = super.createView(inflater, container, savedInstanceState);
      this.setupPage();
      return view;
    }
  }

  private void setupPage() {
    View contentView = addCustomView(R.layout.group_nearby_edit_myinfo);
    setNavigationBackVisible(true);
    setTitleRes2(R.string.baba_Social_group_Personalization);

    // The avatar and name come from the logged-in user, read once when the page is built; the
    // display name is set through EmojiManager.setEmojiText.
    CurrentUser user = LoginedUserManager.getCurrentUser();
    avatarWidget = (ContactAvatarWidget) contentView.findViewById(R.id.add_photo);
    avatarWidget.setUserAvatar(user, false);
    TextView nickText = (TextView) contentView.findViewById(R.id.name);
    EmojiManager.setEmojiText(nickText, user.getDrawerShowName());
    RoundCornerRelativeRow genderRow = (RoundCornerRelativeRow) contentView.findViewById(R.id.gender_row);
    RoundCornerRelativeRow ageRow = (RoundCornerRelativeRow) contentView.findViewById(R.id.age_row);
    genderText = (TextView) contentView.findViewById(R.id.gender_row_text);
    ageText = (TextView) contentView.findViewById(R.id.age_row_text);
    genderRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showGenderPicker(v.getContext());
      }
    });

    ageRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showAgePicker();
      }
    });
    nextButton = (Button) contentView.findViewById(R.id.next);
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SocialGroupTagFragment fragment = new SocialGroupTagFragment();
        // The target is read at tap time, so it reflects the latest picks; Next stays disabled
        // until both pickers have been used, so gender is never 0 here.
        fragment.setTarget(gender, minAge, maxAge);
        fragment.setListener(new SocialGroupTagFragment.TagSelectionListener() {
          @Override
          public void onTagChosen(SocialGroupTag tag) {

          }

          @Override
          public void onInterestSaved() {
            // Once the tag page saves the interest, this page also removes itself from its
            // container.
            removeSelfFromContainer();
          }
        });
        PersonalizationEditFragment.this.startInContainer(fragment, null, true, true);
      }
    });
    updateNextButton();
  }

  private void updateNextButton() {
    // Both fields start at 0, so Next is disabled when setupPage first calls this; picking only a
    // gender, for example, leaves it disabled until an age band is also chosen.
    if (gender > 0 && ageOption > 0) {
      nextButton.setEnabled(true);
    } else {
      nextButton.setEnabled(false);
    }
  }

  private void showGenderPicker(Context context) {

    ActionSheet actionSheet = ActionSheetFactory.create(context);
    actionSheet.setListener(new ActionSheet.ActionSheetListener() {
      @Override
      public void onItemSelected(Context context, int position) {
        // The sheet item id is stored directly as the gender code (1 male, 2 female, 3 not
        // saying); any other id also shows the not-saying text.
        gender = position;
        if (1 == position) {
          genderText.setText(R.string.baba_Social_group_Male);
        } else if (2 == position) {
          genderText.setText(R.string.baba_Social_group_Female);
        } else {
          genderText.setText(R.string.baba_Social_group_inotsay);
        }
        updateNextButton();
      }
    });
    actionSheet.setTitle(R.string.Gender);
    actionSheet.addItem(1, R.string.baba_Social_group_Male);
    actionSheet.addItem(2, R.string.baba_Social_group_Female);
    actionSheet.addItem(3, R.string.baba_Social_group_inotsay);
    actionSheet.show();
  }

  private void showAgePicker() {
    ActionSheet actionSheet = ActionSheetFactory.create(this.activity);
    actionSheet.setListener(new ActionSheet.ActionSheetListener() {
      @Override
      public void onItemSelected(Context context, int position) {
        // ageOption records the chosen band, and each case sets the matching bounds: option 3, for
        // example, gives minAge 25 and maxAge 34, and the top band uses 100 as its upper bound. An
        // id outside 1 to 6 sets ageOption but leaves the bounds and the label unchanged.
        ageOption = position;
        switch (position) {
          case 1:
            minAge = 0;
            maxAge = 17;
            ageText.setText("<18");
            break;
          case 2:
            minAge = 18;
            maxAge = 24;
            ageText.setText("18-24");
            break;
          case 3:
            minAge = 25;
            maxAge = 34;
            ageText.setText("25-34");
            break;
          case 4:
            minAge = 35;
            maxAge = 44;
            ageText.setText("35-44");
            break;
          case 5:
            minAge = 45;
            maxAge = 54;
            ageText.setText("45-54");
            break;
          case 6:
            minAge = 55;
            maxAge = 100;
            ageText.setText(">55");
            break;
        }
        updateNextButton();
      }
    });
    actionSheet.setTitle(R.string.baba_Social_group_Age);
    actionSheet.addTextItem(1, "<18");
    actionSheet.addTextItem(2, "18-24");
    actionSheet.addTextItem(3, "25-34");
    actionSheet.addTextItem(4, "35-44");
    actionSheet.addTextItem(5, "45-54");
    actionSheet.addTextItem(6, ">55");
    actionSheet.show();
  }

  @Override
  protected void onNavigationClick() {
    showExitConfirmDialog();
  }


  @Override
  public boolean handlesBackPress() {
    // Returning true consumes the back press; the page closes only if the user confirms.
    showExitConfirmDialog();
    return true;
  }

  private void showExitConfirmDialog() {
    AlertDialogBuilder.newBuilder(activity).setTitle(R.string.confirm_tag).setMessage(R.string.baba_Social_group_5sefinish).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    }).setPositiveButton(R.string.confirm_tag, new DialogInterface.OnClickListener() {
      /* 确认取消 */
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // On confirm, navigator page 220 is opened before this fragment removes itself; Cancel
        // just closes the dialog and keeps the form.
        MainTabNavigator.open(PersonalizationEditFragment.this.getContext(), 220);
        removeSelfFromContainer();
      }
    }).build().show();
  }

  @Override
  public int getFragmentKey() {
    return 212;
  }

}
