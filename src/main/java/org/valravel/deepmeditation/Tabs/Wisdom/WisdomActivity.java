/*
 * Shows one quote, chosen by the "lastQuoteUID" intent extra, over a Glide-loaded background, and
 * lets the user close the screen or share it. onCreate binds two copies of the layout: the visible
 * quote screen and a hidden preview screen whose card is the one captured for sharing. Because of
 * that, setupQuote writes every value into both copies. It also logs a screen-view event, asks for
 * notification permission on Android 13 and later, and stores when the quote was seen. Sharing
 * shows the preview, waits, saves a snapshot of the card to MediaStore and sends it as an image,
 * falling back to plain text if any step throws.
 */
package org.valravel.deepmeditation.Tabs.Wisdom;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.skydoves.elasticviews.ElasticLayout;

import java.util.HashMap;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Data.QuotesData;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tools.AnalyticsTool;

public class WisdomActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Views of the screen the user sees; shareButton and completeButton are the only views given
     * click listeners.
     */
    private RelativeLayout quoteScreen;
    private ImageView quoteBackground;
    private TextView quote;
    private LinearLayout authorHolder;
    private TextView author;
    private ElasticLayout shareButton, completeButton;

    /**
     * Hidden copy of the quote layout; previewCard is the view drawn into the shared bitmap, so it
     * must carry the same text, author and background as the visible screen.
     */
    private RelativeLayout previewScreen;
    private CardView previewCard;
    private ImageView previewBackground;
    private TextView previewQuote;
    private LinearLayout previewAuthorHolder;
    private TextView previewAuthor;

    /**
     * Values of the loaded quote kept for sharing: currentQuote becomes the MediaStore image title
     * and currentAuthor chooses between the two plain-text formats.
     */
    String currentBackground, currentQuote, currentAuthor;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_wisdom);

        HashMap<String, String> prop = new HashMap<>();
        prop.put("Screen Name", getClass().getSimpleName());
        AnalyticsTool analyticsTool = new AnalyticsTool(getApplicationContext());
        analyticsTool.track("Screen Viewed", prop);

        quoteScreen = (RelativeLayout) findViewById(R.id.quoteScreen);
        quoteBackground = (ImageView) findViewById(R.id.quoteBackground);
        quote = (TextView) findViewById(R.id.quote);
        authorHolder = (LinearLayout) findViewById(R.id.authorHolder);
        author = (TextView) findViewById(R.id.author);
        shareButton = (ElasticLayout) findViewById(R.id.shareButton);
        completeButton = (ElasticLayout) findViewById(R.id.completeButton);

        previewScreen = (RelativeLayout) findViewById(R.id.previewScreen);
        previewCard = (CardView) findViewById(R.id.previewCard);
        previewBackground = (ImageView) findViewById(R.id.previewBackground);
        previewQuote = (TextView) findViewById(R.id.previewQuote);
        previewAuthorHolder = (LinearLayout) findViewById(R.id.previewAuthorHolder);
        previewAuthor = (TextView) findViewById(R.id.previewAuthor);

        // The preview starts GONE and is shown only during the two seconds before a snapshot.
        quoteScreen.setVisibility(View.VISIBLE);
        previewScreen.setVisibility(View.GONE);

        // Called from onCreate because registerForActivityResult must be called before the
        // activity reaches STARTED.
        requestNotificationPermission();

        setupQuote();

        //Remember when the quote was last seen
        long checkTime = System.currentTimeMillis();
        AppClass.applicationPrefs.edit().putLong("last_quote_seen_timestamp", checkTime).commit();

        completeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    //Request notification permission on Android 13+ if it is not granted yet
    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The result callback is empty, so granting or denying does not change anything on
            // this screen.
            ActivityResultLauncher<String> requestPermissionLauncher =
                    registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                    });

            // Both non-granted branches launch the same request; the rationale check only tells an
            // earlier denial apart from a first request.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                //Already granted permission
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                //Already denied permission once
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            } else {
                // You can directly ask for the permission.
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    private void setupQuote() {
        Intent intent = getIntent();
        // The extra must be a decimal integer string: a missing extra or text such as "abc" makes
        // Integer.parseInt throw NumberFormatException, which ends onCreate.
        String quoteUID = intent.getStringExtra("lastQuoteUID");
        QuotesData.Quote quoteInstance = QuotesData.getQuote(Integer.parseInt(quoteUID));

        currentBackground = quoteInstance.background;
        currentQuote = quoteInstance.quote;
        currentAuthor = quoteInstance.author;

        quote.setText(quoteInstance.quote);
        previewQuote.setText(quoteInstance.quote);

        // A null or empty author hides both author rows, so neither the screen nor the shared card
        // shows an empty byline.
        if (quoteInstance.author == null || quoteInstance.author.equals("")) {
            authorHolder.setVisibility(View.GONE);
            previewAuthorHolder.setVisibility(View.GONE);
        } else {
            authorHolder.setVisibility(View.VISIBLE);
            previewAuthorHolder.setVisibility(View.VISIBLE);

            author.setText(quoteInstance.author);
            previewAuthor.setText(quoteInstance.author);
        }

        // If the background fails to load, each image shows a black ColorDrawable instead; the
        // same URL is loaded separately into both images.
        Glide.with(getApplicationContext())
                .load(currentBackground)
                .error(new ColorDrawable(Color.BLACK))
                .into(quoteBackground);

        Glide.with(getApplicationContext())
                .load(currentBackground)
                .error(new ColorDrawable(Color.BLACK))
                .into(previewBackground);

    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();

        if (viewID == R.id.completeButton) {
            finish();

        } else if (viewID == R.id.shareButton) {
            // shareQuoteProcedure only posts delayed work and returns at once. The event is
            // therefore tracked before the chooser opens, whether or not the capture succeeds.
            shareQuoteProcedure();

            //Send analytics
            HashMap<String, String> prop = new HashMap<>();
            AnalyticsTool analyticsTool = new AnalyticsTool(getApplicationContext());
            analyticsTool.track("Quote Share", prop);
        }
    }

    private void shareQuoteProcedure() {

        // Showing the preview lets it be laid out; while GONE, previewCard has zero width and
        // height, and Bitmap.createBitmap rejects a zero size.
        previewScreen.setVisibility(View.VISIBLE);

        //Wait 2 seconds before capturing the preview card
        new Handler().postDelayed(() -> {
            try {
                // insertImage returns null when it cannot store the image; Uri.parse(null) then
                // throws NullPointerException and the catch below takes the text path.
                String path = MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), loadBitmapFromView(previewCard), currentQuote, "Share quote");

                // Hidden right after the capture, before the chooser opens, and again in the
                // catch, so the preview never stays on screen.
                previewScreen.setVisibility(View.GONE);

                Uri imageMainUri = Uri.parse(path);
                Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png");
                intent.putExtra(Intent.EXTRA_STREAM, imageMainUri);
                startActivity(Intent.createChooser(intent, "Share quote"));
            } catch (Exception e) {

                previewScreen.setVisibility(View.GONE);
                //If we failed to take snapshot, just share plain text
                Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");

                // The text is read from the visible views, not from currentQuote. Example: quote
                // Be still with author A gives "Be still" - A; with no author only the bare quote
                // is sent.
                if (currentAuthor == null || currentAuthor.equals("")) {
                    intent.putExtra(Intent.EXTRA_TEXT, quote.getText().toString());
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, "\"" + quote.getText().toString() + "\"" + " - " + author.getText().toString());
                }

                startActivity(Intent.createChooser(intent, "Share quote"));

            }
        }, 2000);
    }


    /**
     * Draws the view at its current size into a new ARGB_8888 bitmap. The view must already be
     * laid out, since createBitmap throws IllegalArgumentException when the width or height is 0.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;

    }

}
