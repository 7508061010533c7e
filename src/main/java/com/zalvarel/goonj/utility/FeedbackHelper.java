/*
 * Decides when to ask a subscribed user for feedback, and builds a dialog with five emojis that
 * posts the rating. shouldDisplayFeedbackPopup is gated on a "live" or "comedy" subscription and
 * reads and raises an open counter stored in GoonjPrefs. getFeedbackPopup shows the dialog from
 * DialogManager and keeps the chosen score in the field selected. It then sends that score, with
 * the question and user identifiers, to the "answer" endpoint. The request's outcome is written to
 * the submitted flag that shouldDisplayFeedbackPopup checks, so a failed send lets the popup come
 * back.
 */
package com.zalvarel.goonj.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvarel.goonj.R;
import com.zalvarel.goonj.models.Params;
import com.zalvarel.goonj.models.QuestionModel;
import com.zalvarel.goonj.network.NetworkOperationListener;
import com.zalvarel.goonj.network.RestClient;
import com.zalvarel.goonj.refactor.paywall.PaymentHelper;
import com.zalvarel.goonj.storage.GoonjPrefs;

import java.util.ArrayList;
import java.util.List;

public class FeedbackHelper {
    GoonjPrefs mPrefs;
    /**
     * Starts at 5 so the score matches the extremely-happy emoji, which getFeedbackPopup
     * highlights before any tap.
     */
    int selected = 5;
    Context mContext;
    public FeedbackHelper(Context context) {
        mContext = context;
        mPrefs = new GoonjPrefs(context);
    }

    public boolean shouldDisplayFeedbackPopup() {
        if(
                (mPrefs.getSubscriptionStatus("live") == PaymentHelper.SubscriptionStatus.STATUS_SUBSCRIBED)
                || (mPrefs.getSubscriptionStatus("comedy") == PaymentHelper.SubscriptionStatus.STATUS_SUBSCRIBED)
        ){
            // Once the counter is above 4 this returns true without incrementing. With the counter
            // at 5 and nothing submitted, every later call returns true until
            // setFeedbackSubmitted(true) is stored.
            if(mPrefs.getOpenAppCounter() > 4 && !mPrefs.getFeedbackSubmitted()){
                return true;
            }
            // Reached only below the threshold or after a submission, and only for subscribed
            // users. Unsubscribed users never advance the counter.
            mPrefs.setOpenAppCounter(mPrefs.getOpenAppCounter() + 1);
        }
        return false;
    }

    public AlertDialog getFeedbackPopup(QuestionModel question) {
        AlertDialog feedbackPopup = DialogManager.getFeedbackPopup(mContext);
        // The dialog must be shown before the lookups below, because an AlertDialog creates its
        // content views and buttons on show, and getButton returns null before that.
        feedbackPopup.show();
        TextView questionTV = feedbackPopup.findViewById(R.id.question);
        EditText commentsET = feedbackPopup.findViewById(R.id.comments);
        ImageView emojiExtremelyDisappoint = feedbackPopup.findViewById(R.id.emojiExtremelyDisappoint);
        ImageView emojiDisappoint = feedbackPopup.findViewById(R.id.emojiDisappoint);
        ImageView emojiNeutral = feedbackPopup.findViewById(R.id.emojiNeutral);
        ImageView emojiHappy = feedbackPopup.findViewById(R.id.emojiHappy);
        ImageView emojiExtremelyHappy = feedbackPopup.findViewById(R.id.emojiExtremelyHappy);
        LinearLayout mainLayout = feedbackPopup.findViewById(R.id.mainLayout);
        LinearLayout waitingLayout = feedbackPopup.findViewById(R.id.waitingLayout);

        questionTV.setText(question.getQuestion());

        // Highlights the default choice so the visible selection agrees with selected = 5.
        emojiExtremelyHappy.setBackground(mContext.getResources().getDrawable(R.drawable.emoji_round_corner));

        // Each emoji listener stores its score from 1 to 5 and gives the rounded background to
        // itself while clearing it from the other four, so exactly one emoji stays highlighted.
        emojiExtremelyDisappoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = 1;
                emojiExtremelyDisappoint.setBackground(mContext.getResources().getDrawable(R.drawable.emoji_round_corner));
                emojiDisappoint.setBackground(null);
                emojiNeutral.setBackground(null);
                emojiHappy.setBackground(null);
                emojiExtremelyHappy.setBackground(null);
            }
        });

        emojiDisappoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = 2;
                emojiDisappoint.setBackground(mContext.getResources().getDrawable(R.drawable.emoji_round_corner));
                emojiExtremelyDisappoint.setBackground(null);
                emojiNeutral.setBackground(null);
                emojiHappy.setBackground(null);
                emojiExtremelyHappy.setBackground(null);
            }
        });

        emojiNeutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = 3;
                emojiNeutral.setBackground(mContext.getResources().getDrawable(R.drawable.emoji_round_corner));
                emojiExtremelyDisappoint.setBackground(null);
                emojiDisappoint.setBackground(null);
                emojiHappy.setBackground(null);
                emojiExtremelyHappy.setBackground(null);
            }
        });

        emojiHappy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = 4;
                emojiHappy.setBackground(mContext.getResources().getDrawable(R.drawable.emoji_round_corner));
                emojiExtremelyDisappoint.setBackground(null);
                emojiNeutral.setBackground(null);
                emojiDisappoint.setBackground(null);
                emojiExtremelyHappy.setBackground(null);
            }
        });

        emojiExtremelyHappy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = 5;
                emojiExtremelyHappy.setBackground(mContext.getResources().getDrawable(R.drawable.emoji_round_corner));
                emojiExtremelyDisappoint.setBackground(null);
                emojiNeutral.setBackground(null);
                emojiHappy.setBackground(null);
                emojiDisappoint.setBackground(null);
            }
        });

        feedbackPopup.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.light_blue));
        // The listener is replaced after show(), so tapping the button no longer dismisses the
        // dialog automatically. It closes once the send has succeeded or failed.
        feedbackPopup.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // The body always has the question id, the score, the user id, the "live" msisdn and
            // source "app". user_comments is added only when the text box is non-empty.
            List<Params> params = new ArrayList<>();
            params.add(new Params("question_id", question.getId()));
            params.add(new Params("response", selected));
            String comments = commentsET.getText().toString();
            if(!comments.isEmpty()){
                params.add(new Params("user_comments", comments));
            }
            params.add(new Params("paywall_user_id", mPrefs.getUserId()));
            params.add(new Params("msisdn", mPrefs.getMsisdn("live")));
            params.add(new Params("source", "app"));
            // Posts the params as JSON to API_BASE_URL + "answer". Both callbacks close the
            // dialog, because this replaced listener stops the positive button from dismissing it.
            RestClient client = new RestClient(mContext, Constants.API_BASE_URL + "answer", "POST", Utility.getJSONObject(params), new NetworkOperationListener() {
                @Override
                public void onSuccess(String response) {
                    Utility.Toast(mContext, "Thank you, have a great day!");
                    mPrefs.setFeedbackSubmitted(true);
                    // Guards against dismissing a dialog that is no longer on screen by the time
                    // the response arrives.
                    if(feedbackPopup.isShowing()){
                        feedbackPopup.dismiss();
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    Utility.Toast(mContext, "Failed to send feedback.");
                    // Clearing the flag lets shouldDisplayFeedbackPopup return true again while
                    // the counter is still above 4.
                    mPrefs.setFeedbackSubmitted(false);
                    if(feedbackPopup.isShowing()){
                        feedbackPopup.dismiss();
                    }
                }
            });
            client.executeReq();
            // While the request is pending, the form is swapped for the waiting view and both
            // buttons are greyed out and disabled. The answer can't be sent twice or cancelled
            // midway, so only a callback closes the dialog.
            mainLayout.setVisibility(View.GONE);
            waitingLayout.setVisibility(View.VISIBLE);
            feedbackPopup.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.grayed_out));
            feedbackPopup.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(mContext.getResources().getColor(R.color.grayed_out));
            feedbackPopup.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            feedbackPopup.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
        });

        // Cancelling only closes the dialog and leaves the prefs untouched, so the popup qualifies
        // again on the next check.
        feedbackPopup.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
            if(feedbackPopup.isShowing()){
                feedbackPopup.dismiss();
            }
        });
        return feedbackPopup;
    }
}
