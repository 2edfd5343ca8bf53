/*
 * Shows one staff profile built from a single pipe-delimited string passed in the launching
 * intent's "content" extra, and sends drawer menu choices back to MainActivity. onCreate wires the
 * toolbar, navigation drawer and toggle. It then splits the string and fills four text views, the
 * screen title and an image read from the app's assets through MainActivity's shared asset
 * manager. Each drawer item starts MainActivity with fixed flags and, for all but home, the item
 * id and a page title, then closes the drawer. MainActivity's static assetManager and appContext
 * must already be set before this activity runs.
 */
package com.zalmevel.android;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.io.InputStream;

public class StaffBioActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Kept for the activity's lifetime, although onNavigationItemSelected looks the drawer up
     * again rather than reading this field.
     */
    private DrawerLayout drawer = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_bio);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        this.drawer = drawer;
        // The toggle links the toolbar's drawer button to the drawer; calling syncState after
        // registering it sets the button to match the drawer's starting open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        String content = getIntent().getStringExtra("content");


        // The Title extra is optional, and when present it is only provisional, since field 5 of
        // the content replaces the title a few lines below.
        if(getIntent().getStringExtra("Title") != null){
            setTitle(getIntent().getStringExtra("Title"));
        }

        // The regex escapes the pipe, which would otherwise mean alternation and split between
        // every character. Content must be non-null and hold at least eight fields, because index
        // 7 is read below; fields 1 and 6 are not displayed by this screen. For example
        // "A|x|Bio|Town|Audit|Name|y|pic" gives title text A, bio Bio, location Town, services
        // Audit, screen title Name and image name pic.
        String[] seperated = content.split("\\|");

        TextView titleText = findViewById(R.id.textViewTitleText);
        TextView servicesText = findViewById(R.id.textViewServicesText);
        TextView locationText = findViewById(R.id.textViewLocationText);
        TextView bioContent = findViewById(R.id.textViewBioContent);
        ImageView personImage = findViewById(R.id.imageView3);

        this.setTitle(seperated[5]);
        titleText.setText(seperated[0]);
        locationText.setText(seperated[3]);
        servicesText.setText(seperated[4]);
        bioContent.setText(seperated[2]);

        //Loads image from assets
        try{
            String imageName = seperated[7];
            // A name already ending in .png, .jpeg or .jpg, checked case-insensitively, is used as
            // is. Otherwise a name starting with 2021 gets .jpg and any other gets .png, so
            // "2021_lee" opens "2021_lee.jpg" and "lee" opens "lee.png".
            if (!imageName.toLowerCase().endsWith(".png") && !imageName.toLowerCase().endsWith(".jpeg") && !imageName.toLowerCase().endsWith(".jpg"))//determine filename when the name lacks an extension
                if(imageName.startsWith("2021")){
                    imageName = seperated[7] + ".jpg";
                } else {
                    imageName = seperated[7] + ".png";
                }

            // The name is a path relative to the assets root. A missing asset throws IOException,
            // which is only logged, so the image view keeps whatever the layout gave it.
            InputStream is = MainActivity.assetManager.open(imageName);
            Drawable drawable = Drawable.createFromStream(is,null);
            is.close();
            personImage.setImageDrawable(drawable);
        } catch (IOException e) {
            Log.e("loadImage", "loadImageerror: " + e.toString());
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every branch starts MainActivity with NO_ANIMATION and CLEAR_TOP. All but home also pass
        // the menu item id as the ViewController extra and a fixed page name as Title. An id
        // matching no branch starts nothing and only closes the drawer.
        int id = item.getItemId();

        if (id == R.id.nav_about) {
            // The intent is built from MainActivity's stored application context rather than from
            // this activity.
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "About Us");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // NO_ANIMATION and CLEAR_TOP are both sent, and overridePendingTransition(0,0) keeps
            // the switch unanimated too. CLEAR_TOP finishes this activity if MainActivity is
            // already lower in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);

        }else if (id == R.id.nav_regulations) {
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Regulations");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);

        }else if (id == R.id.nav_subscriptions) {
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Subscriptions");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);

        }else if (id == R.id.nav_contact) {
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Contact Us");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);

        }else if(id == R.id.nav_energy){
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Energy Compliance Services");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);

        }else if(id == R.id.nav_staff){
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "ECS Staff");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);

        }else if(id == R.id.nav_comp){
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Compliance Directory");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);

        }else if(id == R.id.nav_thought){
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Thought Leadership");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);

        }else if(id == R.id.nav_bookmarks){
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.putExtra("ViewController", id);
            intent.putExtra("Title", "Bookmarks");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);

        }else if (id == R.id.nav_home) {
            Intent intent = new Intent(MainActivity.appContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0,0);
        }

        // The drawer closes after any selection, matched or not, and returning true marks the
        // tapped item as selected in the navigation view.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
