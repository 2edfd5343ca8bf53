/*
 * Builds one list row view for each ContentRow, choosing a layout by rowType, or by sectionTitle
 * when rowType is null, and filling it with the row's text, StyleKit colours, asset images and
 * click handlers. Images are read through fromAsset from MainActivity.assetManager, and clicks
 * start activities, intents or drawer actions through static MainActivity fields. Rows of type
 * email and optionSwitch register value listeners on MainActivity.usersRef and read the signed-in
 * user's Subscriptions node, while removeWhenDetached ties each listener to its view being
 * attached to a window. The optionSwitch path also writes back to that node and to messaging
 * topics when its checkbox is tapped.
 */
package com.zalmevel.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The adapter's rows field refers to the same list handed to the superclass, so getView reads
 * exactly the items the ArrayAdapter counts.
 */
public class ContentArrayAdapter extends ArrayAdapter<ContentRow> {
    /**
     * Holds the list reference passed to super; it is not a separate copy.
     */
    public ArrayList<ContentRow> rows;


    /**
     * The resource id 0 is never used for inflation, because getView picks and inflates its own
     * layout for every recognised row.
     */
    public ContentArrayAdapter(Context context, ArrayList<ContentRow> contentrows) {
        super(context, 0, contentrows);
        rows = contentrows;
    }

    /**
     * Returns a view for rows.get(position). Each rowType branch below is an independent if, but
     * every branch compares rowType with a different string, so at most one runs. A rowType that
     * matches none leaves workingview as the recycled view passed in, and the null check at the
     * end swaps in an empty layout when that is null.
     */
    public View getView(int position, View view, ViewGroup parent) {
        // Starts as the recycled view so that an unmatched rowType hands it back unchanged.
        View workingview = view;
        ImageView imageView;



        ContentRow row = rows.get(position);
        // A titled row without a rowType is a section header; the title "image" is a special case
        // that yields an empty layout instead of a header.
        if ((row.sectionTitle != null) && (row.rowType == null)) {


            if (row.sectionTitle.equals("image")) {
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.emptylayout, parent, false);
            } else {
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.content_sectionheader, parent, false);
                TextView titleText = workingview.findViewById(R.id.sectionTitle);
                TextView subText = workingview.findViewById(R.id.sectionSubtitle);

                // apply body styles
                titleText.setTextColor(StyleKit.weaverDarkGreen);
                // setPaintFlags replaces the whole flag set, so after these calls dithering is the
                // only paint flag on each text view.
                titleText.setPaintFlags(Paint.DITHER_FLAG);
                subText.setPaintFlags(Paint.DITHER_FLAG);

                titleText.setText(row.sectionTitle);
                subText.setText(row.sectionSubtitle);
            }
        } else if (row.rowType != null) {
            // Regulations menu rows take the icon's base name from regMenuRowIconFileName and
            // always append ".png", so a value of "rules" loads the asset "rules.png".
            if(row.rowType.equals("content_regulations_menu_row")){
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.content_regulations_menu_row, parent, false);
                TextView sectionTitleTextView = workingview.findViewById(R.id.regulationsMenuRowTitleTextView);
                TextView sectionSubTitleTextView = workingview.findViewById(R.id.regulationsMenuRowSubTitleTextView);
                ImageView iconImageView = workingview.findViewById(R.id.regulationsMenuRowIcon);

                sectionTitleTextView.setTextColor(StyleKit.weaverDarkGreen);
                sectionTitleTextView.setText(row.regMenuRowTitle);

                sectionSubTitleTextView.setTextColor(StyleKit.weaverDarkGreen);
                sectionSubTitleTextView.setText(row.regMenuRowSubtitle);

                // A missing or unreadable asset is only logged, leaving the icon as the layout
                // defines it.
                try {
                    Drawable d;
                    d = fromAsset(row.regMenuRowIconFileName+".png");
                    iconImageView.setImageDrawable(d);
                } catch (IOException ex2) {
                    Log.e("loadImage", "loadImageerror: " + ex2.toString());
                }


            }

            // full width text view
            if (row.rowType.equals("fullWidthTextView")) {
                // For this row type content carries the body text.
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.content_fullwidthtextview, parent, false);
                TextView fullTextView = workingview.findViewById(R.id.fullwidthtextview);
                fullTextView.setTextColor(StyleKit.weaverDarkGreen);
                fullTextView.setText(row.content);
                fullTextView.setPaintFlags(Paint.DITHER_FLAG);

            }

            // full width image
            if (row.rowType.equals("fullWidthImage")) {
                // Here content names the image asset instead of text, and ".png" is always
                // appended.
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.content_fullwidthimage, parent, false);
                ImageView iv = workingview.findViewById(R.id.fullwidthimageview);

                Drawable d;
                try {
                    d = fromAsset(row.content+".png");
                    iv.setImageDrawable(d);
                } catch (IOException ex2) {
                    Log.e("loadImage", "loadImageerror: " + ex2.toString());
                }


            }

            // bullet point row
            if (row.rowType.equals("bulletCell")) {
                // bullet holds the marker text shown beside content, so any string, not only a
                // dot, can lead the line.
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.content_bulletlayout, parent, false);
                TextView bulletCell = workingview.findViewById(R.id.textViewBulletType);
                bulletCell.setText(row.bullet);

                TextView bulletText = workingview.findViewById(R.id.textViewBulletText);
                bulletText.setText(row.content);

                // apply body stlyes
                bulletText.setTextColor(StyleKit.weaverDarkGreen);
                bulletCell.setTextColor(StyleKit.weaverDarkGreen);
            }

            if (row.rowType.equals("navigationCompliance")) {
                // Compliance navigation rows show itemTitle with an icon from the asset named by
                // icon plus ".png".
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.content_compliance, parent, false);
                TextView complianceText = workingview.findViewById(R.id.textViewCompliance);
                ImageView complianceImage = workingview.findViewById(R.id.imageViewCompliance);

                // apply body style
                complianceText.setTextColor(StyleKit.weaverDarkGreen);

                complianceText.setText(row.itemTitle);
                Drawable d = null;

                try {
                    d = fromAsset(row.icon+".png");
                    complianceImage.setImageDrawable(d);
                } catch (IOException ex2) {
                    Log.e("loadImage", "loadImageerror: " + ex2.toString());
                }
            }

            // single button row
            if (row.rowType.equals("singleButtonCell")) {
                // The button's label comes from content and its target from address and action.
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.homebuttonrow, parent, false);
                Button cellButton = workingview.findViewById(R.id.homeButton);

                // apply body styles
                cellButton.setTextColor(StyleKit.weaverWhite);
                cellButton.setBackgroundColor(StyleKit.weaverDarkGreen);

                // This rounded shape with an 8 px radius replaces the flat colour set just above
                // as the button background, so only the shape's colour shows.
                GradientDrawable buttonBackground = new GradientDrawable();
                buttonBackground.setCornerRadius(8f);
                buttonBackground.setColor(StyleKit.weaverDarkGreen);
                cellButton.setBackground(buttonBackground);

                cellButton.setText(row.content);
                // Copied into a final local so the anonymous click listener can capture it.
                final String url = row.address;
                // Only the exact action "openWeb" opens address in a viewer; a null or any other
                // action makes the button open the navigation drawer from the left.
                if ((row.action != null)  && (row.action.equals("openWeb"))) {
                    cellButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Activities here start from the static MainActivity.appContext, not
                            // from the adapter's own context.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(url));
                            MainActivity.appContext.startActivity(browserIntent);
                        }
                    });
                } else {
                    cellButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // open the navigation drawer
                            MainActivity.homeActivity.drawer.openDrawer(Gravity.LEFT);
                        }
                    });
                }
            }

            if (row.rowType.equals("subscriptionHeader")) {
                // Subscription headers reuse sectionTitle as their text.
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.content_subscriptionheader, parent, false);
                TextView headerText = workingview.findViewById(R.id.textViewSubscriptionHeader);
                // The gray is set on the whole inflated row, not only on the text view.
                workingview.setBackgroundColor(StyleKit.weaverGray);
                headerText.setText(row.sectionTitle);
            }

            if (row.rowType.equals("email")) {
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.content_email, parent, false);
                TextView rowTitle = workingview.findViewById(R.id.textViewTitle);
                TextView rowEmail = workingview.findViewById(R.id.textViewSubtitle);

                // apply body styles
                rowTitle.setTextColor(StyleKit.weaverDarkGreen);
                rowEmail.setTextColor(StyleKit.weaverDarkGreen);

                // Tapping anywhere on the row, not only the email text, opens EmailAlertActivity.
                workingview.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.appContext, EmailAlertActivity.class);
                        MainActivity.appContext.startActivity(intent);
                    }
                });

                // Shows the contactEmail value stored under the user's Subscriptions node. A new
                // listener is added on every bind and removed when its view leaves the screen, and
                // the subtitle stays as the layout leaves it until data arrives.
                removeWhenDetached(workingview, MainActivity.usersRef.addValueEventListener(new ValueEventListener() {
                    // Runs once with the current data right after registration and again on every
                    // change under the users node, so the snapshot is the whole node and the
                    // user's subtree is picked out by uid each time.
                    public void onDataChange(DataSnapshot snapshot) {
                        DataSnapshot alerts = snapshot.child(MainActivity.mUser.getUid()).child("Subscriptions");

                        // Scans the user's Subscriptions children for the contactEmail key; other
                        // keys, such as topic names, are passed over.
                        for (DataSnapshot child : alerts.getChildren()) {
                            child.getValue().toString();
                            String key = child.getKey().toString();

                            if (key.equals("contactEmail")) {
                                if (alerts.child("enableEmailAlerts") != null) {

                                    // rowEmail is the local captured during this bind, so each
                                    // callback writes only into the view it was created for.
                                    rowEmail.setText(child.getValue().toString());
                                }
                            }

                        }
                    }

                    // A cancelled read changes nothing; the row keeps whatever email it last
                    // showed.
                    public void onCancelled(DatabaseError error) {
                    }
                }));
            }

            // create settings toggle row
            if(row.rowType.equals("optionSwitch")) {
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.content_subscriptionswitch, parent, false);
                TextView rowTitle = workingview.findViewById(R.id.textViewSubscriptionRow);
                CheckBox rowSwitch = workingview.findViewById(R.id.checkBoxSubscription);

                // apply body style
                rowTitle.setTextColor(StyleKit.weaverDarkGreen);
                // The topic is stored as the checkbox tag so the click listener can read it back
                // from the clicked view.
                rowSwitch.setTag(row.subscriptionTopic);

                // A topic counts as enabled when a key with exactly that name exists under the
                // user's Subscriptions node. The listener goes when the view leaves the screen.
                removeWhenDetached(workingview, MainActivity.usersRef.addValueEventListener(new ValueEventListener() {
                    public void onDataChange(DataSnapshot snapshot) {
                        // Same uid and Subscriptions lookup as the email row.
                        DataSnapshot alerts = snapshot.child(MainActivity.mUser.getUid()).child("Subscriptions");

                        // Reset before the scan so that a topic key deleted elsewhere unchecks the
                        // box on the next change.
                        row.isEnabled = false;
                        for (DataSnapshot child : alerts.getChildren()) {
                            child.getValue().toString();
                            String key = child.getKey().toString();
                            // Matching is on the exact key, case and spaces included, which is the
                            // raw topic string the click handler below writes.
                            if (key.equals(row.subscriptionTopic)) {
                                row.isEnabled = true;
                                rowSwitch.setChecked(true);
                            }
                        }
                        // The result is also kept in row.isEnabled, so a later bind of the same
                        // row can show it before its own listener fires.
                        rowSwitch.setChecked(row.isEnabled);
                    }

                    public void onCancelled(DatabaseError error) {
                    }
                }));

                // Shows the last state recorded on the row until the listener's first callback
                // arrives; a fresh row starts false.
                rowSwitch.setChecked(row.isEnabled);
                rowSwitch.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        String tag = cb.getTag().toString();
                        // Messaging topic names use underscores and lower case while the database
                        // key keeps the raw tag: "Air Permits" is stored as key "Air Permits" but
                        // subscribed as topic "air_permits".
                        String tag_filtered = tag.replaceAll("\\s", "_").toLowerCase();
                        if (cb.isChecked()) {
                            // Ticking writes "enabled" under the raw topic key; the value listener
                            // above then sees the key and keeps the box checked.
                            MainActivity.usersRef.child(MainActivity.mUser.getUid()).child("Subscriptions").child(cb.getTag().toString()).setValue("enabled");
                            try {
                                MainActivity.mMessaging.subscribeToTopic(tag_filtered);
                            } catch (Exception e) {
                                // failures are ignored
                            }
                        } else {
                            // Unticking deletes the key, which the listener then reads as
                            // disabled.
                            MainActivity.usersRef.child(MainActivity.mUser.getUid()).child("Subscriptions").child(cb.getTag().toString()).removeValue();
                            try {
                                MainActivity.mMessaging.unsubscribeFromTopic(tag_filtered);
                            } catch (Exception e) {
                                // failures are ignored
                            }
                        }
                    }
                });

                rowTitle.setText(row.itemText);
            }



            // create subscription text row
            if (row.rowType.equals("fullText")) {
                // Subscription text rows show itemText in the body colour with no interaction.
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.content_subscriptiontextrow, parent, false);
                TextView rowText = workingview.findViewById(R.id.textViewSubscriptionText);

                // apply body style
                rowText.setTextColor(StyleKit.weaverDarkGreen);

                rowText.setText(row.itemText);
            }

            if (row.rowType.equals("complianceChild")) {
                // Compliance child and compliance document rows differ only in layout; both show
                // itemTitle.
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.content_compliancechild, parent, false);
                TextView childText = workingview.findViewById(R.id.textViewComplianceChild);
                childText.setText(row.itemTitle);

            }

            if (row.rowType.equals("complianceDocument")) {
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.content_compliancedocument, parent, false);
                TextView documentText = workingview.findViewById(R.id.textViewComplianceDocument);
                documentText.setText(row.itemTitle);
            }

            // Unlike fullWidthImage, this type keeps an existing .png, .jpeg or .jpg ending and
            // appends ".png" only when none is present.
            if (row.rowType.equals("fullWidthImageFit")) {
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.content_fullwidthimage, parent, false);
                ImageView iv = workingview.findViewById(R.id.fullwidthimageview);

                Drawable d;
                try {

                    String imageName = row.content;
                    // The check ignores case: "Map.JPG" is opened as is, while "map" becomes
                    // "map.png".
                    if (!((imageName.toLowerCase().endsWith(".png")) || (imageName.toLowerCase().endsWith(".jpeg")) || (imageName.toLowerCase().endsWith(".jpg")))) {
                        imageName = row.content + ".png";
                    }
                    d = fromAsset(imageName);
                    iv.setImageDrawable(d);
                } catch (IOException ex2) {
                    Log.e("ContentArrayAdapter", "getView: " + ex2.toString());
                }


            }

            // epa79 rows pack a group label and a title into articleTitle, separated by " - ".
            if (row.rowType.equals("epa79")) {
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.epachild_row, parent, false);
                TextView grpText = workingview.findViewById(R.id.textViewEPAChildSubPart);
                TextView titleText = workingview.findViewById(R.id.textViewEPAChildTitle);

                // apply body styles
                titleText.setTextColor(StyleKit.weaverDarkGreen);
                grpText.setTextColor(StyleKit.weaverDarkGreen);

                // "Subpart A - General" splits into group "Subpart A" and title "General"; a third
                // part after another " - " is not shown.
                String[] components = row.articleTitle.split(" - ");
                grpText.setText(components[0]);
                titleText.setText(components[1]);
            }

            // EPA80 and epa80row share this child layout but take the group label from different
            // fields: ArticleNumber here, SubpartId below.
            if (row.rowType.equals("EPA80")) {
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.epachild_row, parent, false);
                TextView grpText = workingview.findViewById(R.id.textViewEPAChildSubPart);
                TextView titleText = workingview.findViewById(R.id.textViewEPAChildTitle);

                // apply body styles
                titleText.setTextColor(StyleKit.weaverDarkGreen);
                grpText.setTextColor(StyleKit.weaverDarkGreen);

                grpText.setText(row.ArticleNumber);
                titleText.setText((row.title));
            }

            if (row.rowType.equals("epa80row")) {
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.epachild_row, parent, false);
                TextView grpTextView = workingview.findViewById(R.id.textViewEPAChildSubPart);
                TextView titleTextView = workingview.findViewById(R.id.textViewEPAChildTitle);

                // apply body styles
                titleTextView.setTextColor(StyleKit.weaverDarkGreen);
                grpTextView.setTextColor(StyleKit.weaverDarkGreen);

                grpTextView.setText(row.SubpartId);
                titleTextView.setText(row.title);
            }

            // Both header types put sectionTitle on a gray background, each in its own layout.
            if (row.rowType.equals("epa80header")) {
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.content_epa80header, parent, false);
                TextView headerText = workingview.findViewById(R.id.textViewEPA80Header);
                workingview.setBackgroundColor(StyleKit.weaverGray);
                headerText.setText(row.sectionTitle);
            }

            if (row.rowType.equals("epa79header")) {
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.epachild_section, parent, false);
                TextView headerText = workingview.findViewById(R.id.textViewEPA79Header);
                workingview.setBackgroundColor(StyleKit.weaverGray);
                headerText.setText(row.sectionTitle);
            }

            // Date rows reuse the epa79 section layout but show title and keep the layout's own
            // background.
            if (row.rowType.equals("recentUpdateDateRow")) {
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.epachild_section, parent, false);
                TextView headerText = workingview.findViewById(R.id.textViewEPA79Header);
                headerText.setText(row.title);
            }

            // Date and title come from two separate fields of the row.
            if (row.rowType.equals("thoughtLeadershipChild"))  {
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.content_leadershipchild, parent, false);
                TextView dateTextView = workingview.findViewById(R.id.textViewDate);
                TextView titleText = workingview.findViewById(R.id.textViewChildTitle);

                // apply body styles
                titleText.setTextColor(StyleKit.weaverDarkGreen);
                dateTextView.setTextColor(StyleKit.weaverDarkGreen);

                dateTextView.setText(row.date);
                titleText.setText(row.title);
            }

            // The icon name comes from icon, with ".png" appended.
            if (row.rowType.equals("thoughtLeadership")) {
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.content_thoughtleadership, parent, false);
                TextView headline = workingview.findViewById(R.id.textViewThoughtLeadership);
                ImageView symbol = workingview.findViewById(R.id.imageViewThoughtLeadershp);

                // apply body style
                headline.setTextColor(StyleKit.weaverDarkGreen);
                headline.setText(row.title);
                Drawable d = null;
                try {
                    d = fromAsset(row.icon+".png");
                    symbol.setImageDrawable(d);
                } catch (IOException ex2) {
                    Log.e("loadImage", "loadImageerror: " + ex2.toString());
                }
            }

            if (row.rowType.equals("bookmark")) {
                // Bookmarks reuse the thought-leadership layout but drop its icon.
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.content_thoughtleadership, parent, false);
                TextView headline = workingview.findViewById(R.id.textViewThoughtLeadership);
                ImageView symbol = workingview.findViewById(R.id.imageViewThoughtLeadershp);

                // apply body style
                headline.setTextColor(StyleKit.weaverDarkGreen);
                // A non-empty customName wins; null or "" falls back to title.
                if ((row.customName != null) && (row.customName.length() != 0)) {
                    headline.setText(row.customName);
                } else {
                    headline.setText(row.title);
                }

                // Margins are 20 px left and right and 60 px top and bottom, replacing the layout
                // parameters the headline had in the inflated layout.
                RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParameters.setMargins(20,60,20,60);

                headline.setLayoutParams(layoutParameters);

                // The icon view is removed from its parent rather than hidden, so it takes no
                // space.
                ViewGroup parentView = (ViewGroup) symbol.getParent();
                parentView.removeView(symbol);
            }

            if (row.rowType.equals("contactOption")) {
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.content_contactoption, parent, false);
                TextView linkText = workingview.findViewById(R.id.textViewContactText);
                // LinkMovementMethod lets the anchor set below respond to taps.
                linkText.setMovementMethod(LinkMovementMethod.getInstance());

                // address becomes the link target and content the visible text: address "A" with
                // content "B" yields <a href="A">B</a>.
                String recordLink = "<a href=\"" + row.address + "\">" + row.content +"</a>";
                linkText.setText(Html.fromHtml(recordLink));

                // The contact type icon is named by imgName plus ".png".
                imageView = workingview.findViewById(R.id.imageViewContactType);

                Drawable d = null;
                try {
                    d = fromAsset(row.imgName+".png");
                    imageView.setImageDrawable(d);
                } catch (IOException ex2) {
                    Log.e("loadImage", "loadImageerror: " + ex2.toString());
                }

            }

            if (row.rowType.equals("appFeature")) {
                // App feature rows pair content text with an image named by imgName plus ".png".
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.content_appfeature, parent, false);
                TextView appFeatureText =  workingview.findViewById(R.id.appfeaturetext);
                imageView = workingview.findViewById(R.id.appfeatureimageview);
                appFeatureText.setTextColor(StyleKit.weaverDarkGreen);

                Drawable d = null;
                try {
                    d = fromAsset(row.imgName+".png");
                    imageView.setImageDrawable(d);
                } catch (IOException ex2) {
                    // a missing image is ignored
                }

                appFeatureText.setText(row.content);
            }

            // Staff cards show sectionTitle as the name with title and subtitle below, and three
            // buttons handle bio, call and email.
            if (row.rowType.equals("contactCard")) {
                workingview = LayoutInflater.from(getContext()).inflate(R.layout.content_staff, parent, false);
                TextView bioName = workingview.findViewById(R.id.bioName);
                TextView bioTitle = workingview.findViewById(R.id.bioTitle);
                TextView bioSubtitle = workingview.findViewById(R.id.bioSubtitle);

                ImageView bioNameImage = workingview.findViewById(R.id.bioNameImage);
                ImageView bioImage = workingview.findViewById(R.id.bioImage);


                // apply body styles
                bioTitle.setTextColor(StyleKit.weaverDarkGreen);
                bioSubtitle.setTextColor(StyleKit.weaverDarkGreen);

                // style buttons
                Button profileButton = workingview.findViewById(R.id.buttonViewBio);
                Button callButton = workingview.findViewById(R.id.buttonCallMe);
                Button emailButton = workingview.findViewById(R.id.buttonEmailMe);

                // Each button gets its own rounded 8 px shape, in dark green, light green or light
                // orange.
                GradientDrawable profileButtonBackground = new GradientDrawable();
                profileButtonBackground.setCornerRadius(8f);
                profileButtonBackground.setColor(StyleKit.weaverDarkGreen);

                GradientDrawable callButtonBackground = new GradientDrawable();
                callButtonBackground.setCornerRadius(8f);
                callButtonBackground.setColor(StyleKit.weaverLightGreen);

                GradientDrawable emailButtonBackground = new GradientDrawable();
                emailButtonBackground.setCornerRadius(8f);
                emailButtonBackground.setColor(StyleKit.weaverLightOrange);

                profileButton.setTextColor(StyleKit.weaverWhite);
                callButton.setTextColor(StyleKit.weaverWhite);
                emailButton.setTextColor(StyleKit.weaverWhite);

                profileButton.setBackground(profileButtonBackground);
                callButton.setBackground(callButtonBackground);
                emailButton.setBackground(emailButtonBackground);

                // call button action

                callButton.setTag(row.phoneNumber);
                // The number rides on the tag, so the listener reads it from the clicked button.
                callButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Without CALL_PHONE a tap only requests the permission and places no
                        // call; the user has to tap again once it is granted.
                        Button btnClick = (Button) v;

                        // check for permission
                        if (ContextCompat.checkSelfPermission(MainActivity.appContext,
                                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                            // permission was not granted
                            ActivityCompat.requestPermissions((Activity) MainActivity.appContext,
                                    new String[] {Manifest.permission.CALL_PHONE}, 1337);
                        } else {
                            // ACTION_CALL dials directly, which is why the permission check comes
                            // first.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+btnClick.getTag()));
                            MainActivity.appContext.startActivity(intent);
                        }
                    }
                });

                // view bio action
                profileButton.setTag(row.title+"|"+row.subtitle+"|"+row.profileContent+"|"+row.location+"|"+
                        row.services+"|"+row.sectionTitle+"|"+row.sectionSubtitle+"|"+row.imageName);
                // The tag set above joins eight fields with "|" in a fixed order: title, subtitle,
                // profileContent, location, services, sectionTitle, sectionSubtitle, imageName. A
                // null field becomes the text "null", and a "|" inside a field would shift every
                // later field. The whole string goes to StaffBioActivity as the "content" extra.
                profileButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Button btnClick = (Button) v;
                        Intent intent = new Intent(MainActivity.appContext, StaffBioActivity.class);
                        intent.putExtra("content", btnClick.getTag().toString());
                        MainActivity.appContext.startActivity(intent);
                    }
                });

                // The address rides on the tag and becomes the single recipient in EXTRA_EMAIL.
                emailButton.setTag(row.emailAddr);
                emailButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Button btnClick = (Button) v;

                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        // A bare "mailto:" with ACTION_SENDTO offers only email apps in the
                        // chooser; the recipient comes from EXTRA_EMAIL and the subject is left
                        // empty.
                        intent.setData(Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {btnClick.getTag().toString()});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "");
                        MainActivity.appContext.startActivity(Intent.createChooser(intent, "Send Email Using..."));
                    }
                });

                // load image
                try {
                    // Bio images without a .png, .jpeg or .jpg ending get one: names starting with
                    // "2021" get ".jpg", all others ".png", so "2021a" opens "2021a.jpg" and "bio"
                    // opens "bio.png".
                    String imageName = row.imageName;
                    if (!((imageName.toLowerCase().endsWith(".png")) || (imageName.toLowerCase().endsWith(".jpeg")) || (imageName.toLowerCase().endsWith(".jpg")))) {
                        if (imageName.startsWith("2021")) {
                            imageName = row.imageName + ".jpg";
                        } else {
                            imageName = row.imageName + ".png";
                        }
                    }
                    Drawable d = fromAsset(imageName);
                    bioImage.setImageDrawable(d);
                } catch (IOException ex2) {
                    Log.e("ContentArrayAdapter", "getView: " + ex2.toString());
                }

                // The name line uses sectionTitle, the same value packed sixth into the bio tag.
                bioName.setText(row.sectionTitle);
                bioTitle.setText(row.title);
                bioSubtitle.setText(row.subtitle);
            }
        } else {
            // A row with neither sectionTitle nor rowType renders as an empty layout.
            workingview = LayoutInflater.from(getContext()).inflate(R.layout.emptylayout, parent, false);
        }


        // Reached with null only when rowType matched no branch and no recycled view was passed
        // in.
        if (workingview == null) {
            workingview = LayoutInflater.from(getContext()).inflate(R.layout.emptylayout, parent, false);
        }
        return workingview;
    }

    /** The asset's image; the asset is closed again once read. */
    private static Drawable fromAsset(String name) throws IOException {
        // The name is a path relative to the assets root; a missing asset throws IOException for
        // the caller to log or ignore, and undecodable data can make createFromStream return null,
        // which clears the target image.
        try (InputStream stream = MainActivity.assetManager.open(name)) {
            return Drawable.createFromStream(stream, null);
        }
    }

    /**
     * A row's listener on the users node, added when the row is bound, lasts while the row's view
     * is on screen: it is removed when the view leaves and added again if the view comes back.
     */
    private static void removeWhenDetached(View view, final ValueEventListener listener) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            // Starts false because the caller has already added the listener; it is re-added only
            // after a detach, so the first attach does not register it twice.
            private boolean removed = false;

            public void onViewAttachedToWindow(View v) {
                if (removed) {
                    MainActivity.usersRef.addValueEventListener(listener);
                    removed = false;
                }
            }

            public void onViewDetachedFromWindow(View v) {
                // Detaching stops callbacks for a view that is off screen; the adapter keeps no
                // other reference to the listener, so this is the only place it is removed.
                MainActivity.usersRef.removeEventListener(listener);
                removed = true;
            }
        });
    }



}
