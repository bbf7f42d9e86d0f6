/*
 * Shows the signed-in employee's dashboard. It fills the profile rows from CentralOperator's
 * current employee and loads the profile picture, then fits it into a 130 dp box. It also cycles
 * the announcements with fades, shows the manager and open-task badges, and sends each tile tap to
 * a feature screen. onCreate reads CentralOperator's employee, client and announcement list
 * directly, so they must be set, and the list must be non-empty, before this screen opens.
 * PostTask, when it runs, gates the picture download and clears isTaskRunning, which onResume
 * checks before touching the manager badge. The back key and the logout button share one
 * confirmation that clears the saved login.
 */
package com.renrilia.auon;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.javiersantos.appupdater.AppUpdater;
import com.google.firebase.iid.FirebaseInstanceId;
import com.kobakei.ratethisapp.RateThisApp;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;

import org.ksoap2.serialization.SoapObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DashboardActivity extends Activity {

    /**
     * Spinner over the profile picture. Every load path ends with it hidden: loadImageTask always
     * hides it, PostTask hides it when no download follows, and the bundled-image client hides it
     * at once.
     */
    ProgressBar profilePictureProgressBar;
    /**
     * Starts true and is set false only in PostTask.onPostExecute, so onResume refreshes the
     * manager badge only after that SOAP call has been handled.
     */
    Boolean isTaskRunning = true;


    /**
     * Manager notification badge; it stays null until onCreate or onResume sees a manager with a
     * positive notification count.
     */
    BadgeView badge;
    /**
     * Open-task badge on the task tile. onCreate always creates it, so onResume can show or hide
     * it directly.
     */
    BadgeView badgeTask;

    /**
     * Blocking read of the URL's content, decoded into a Drawable. Any exception, such as a
     * malformed URL, a network error or an unexpected content type, gives null, and so can a
     * stream that does not decode. Callers treat null as no picture. It is called from
     * loadImageTask's worker thread.
     */
    public static Drawable LoadImageFromWeb(String url)
    {
        try
        {
            InputStream is = (InputStream) new URL(url).getContent();
            Drawable d = Drawable.createFromStream(is, "src name");
            is.close();
            return d;
        }catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so the Calligraphy library can apply its configured fonts to the views
        // this screen inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        CentralOperator.sendAnalyticsForScreen(this, "Dashboard");

        ImageView companyBannerView = (ImageView) findViewById(R.id.imgCompanyBanner);
        // A null banner id leaves the ImageView with whatever the layout gave it.
        if(CentralOperator.getCurrentClientBannerResourceId(this)!=null) {
            companyBannerView.setImageResource(CentralOperator.getCurrentClientBannerResourceId(this));
        }
        profilePictureProgressBar = (ProgressBar) findViewById(R.id.profilePictureProgressBar);

        System.err.println(CentralOperator.currentEmployee);
        System.err.println(CentralOperator.announcements);
        TextView txtEmpName = (TextView) findViewById(R.id.txtEmpName);
        TextView txtEmpDesignation = (TextView) findViewById(R.id.txtDesignation);
        TextView txtEmpNo = (TextView) findViewById(R.id.txtEmpNo);
        TextView txtEmpDepartment = (TextView) findViewById(R.id.txtDepartment);
        TextView txtEmpBranch = (TextView) findViewById(R.id.txtBranch);
        TextView txtJoiningDate = (TextView) findViewById(R.id.txtJoiningDate);

        // The ": " prefix on the value rows that follow sets them after their labels; name and
        // designation are shown bare.
        txtEmpName.setText(CentralOperator.currentEmployee.EMPNAME);
        txtEmpDesignation.setText(CentralOperator.currentEmployee.DESIGNATION);
        txtEmpNo.setText(": "+CentralOperator.currentEmployee.EMPNO);
        txtEmpDepartment.setText(": "+CentralOperator.currentEmployee.DEPTNAME);
        txtEmpBranch.setText(": "+CentralOperator.currentEmployee.LOCNAME);
        // If the stored join date cannot be parsed, the raw JOINDATE string is shown instead,
        // still with the ": " prefix.
        try {
            txtJoiningDate.setText(": "+CentralOperator.getFormattedJoiningDate(CentralOperator.currentEmployee.JOINDATE,this));
        } catch (ParseException e) {
            txtJoiningDate.setText(": "+CentralOperator.currentEmployee.JOINDATE);
            e.printStackTrace();
        }

        // How the profile picture is obtained depends on the client code. One code gets the
        // bundled userimage drawable with no download, and shows the employee type in place of
        // the branch. Another first asks the SOAP service through PostTask and downloads only if
        // that succeeds. Every other code downloads straight away.
        if(CentralOperator.currentClient.clientCode.equals("PFD008")){
            ((TextView)findViewById(R.id.lblBranch)).setText(getResources().getString(R.string.EmployeeType));
            // For this client the branch row shows the employee type, looked up as a string
            // resource whose name is EMPTYPE.
            txtEmpBranch.setText(": "+CentralOperator.getStringResourceByName(CentralOperator.currentEmployee.EMPTYPE,this));
            profilePictureProgressBar.setVisibility(View.GONE);
            ImageView employeeProfileImageView = (ImageView) findViewById(R.id.imageView2);
            employeeProfileImageView.setImageResource(R.drawable.userimage);
        }
        else if(CentralOperator.currentClient.clientCode.equals("ALG001")){
            // This progress dialog is dismissed in PostTask.onPostExecute, whatever the reply.
            CentralOperator.displayProgressBar(this,getResources().getString(R.string.sPleaseWait),getResources().getString(R.string.sProcessing));
            // The spinner stays up until PostTask, or the loadImageTask it may start, hides it.
            new PostTask().execute("ShowEmpImage");

        }else{
            loadEmpPhoto();
        }



        // selectedAnnouncement is static, so without this reset a new dashboard would continue
        // from wherever an earlier instance stopped.
        selectedAnnouncement = 0;
        changeTextInAnnouncement();

        String ATitle = CentralOperator.currentClient.announcementTitle;

        // Right-to-left layout: value rows are right-aligned and the client's Arabic announcement
        // title replaces the default one.
        if(CentralOperator.isArabic(this)){
            txtEmpNo.setGravity(Gravity.RIGHT);
            txtEmpDepartment.setGravity(Gravity.RIGHT);
            txtEmpBranch.setGravity(Gravity.RIGHT);
            txtJoiningDate.setGravity(Gravity.RIGHT);

            ATitle = CentralOperator.currentClient.announcementTitleAR;
        }

        ((TextView)findViewById(R.id.lblAnnouncementCaption)).setText(ATitle);

        // The manager badge is created here only when both conditions hold at creation time.
        // Otherwise onResume creates it once there are notifications to count.
        if(CentralOperator.TotalNotifications>0 && CentralOperator.isManager){
            ImageView btnManager = (ImageView) findViewById(R.id.btnManager);
            // Anchored to the manager tile; onResume updates the same object later.
            badge = new BadgeView(this, btnManager);
            badge.setText(String.valueOf(CentralOperator.TotalNotifications));
            badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            badge.show();
        }

        // Created for every client and hidden when no tasks are open, so onResume only needs to
        // change its text and visibility.
        ImageView btnTask = (ImageView) findViewById(R.id.btnTask);
        badgeTask = new BadgeView(this, btnTask);
        badgeTask.setBadgeBackgroundColor(Color.parseColor("#CCf39c12"));
        badgeTask.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        badgeTask.show();
        if(CentralOperator.TotalTasksOpen>0){
            badgeTask.setText(String.valueOf(CentralOperator.TotalTasksOpen));
        }
        else {
            badgeTask.hide();
        }



        // Monitor launch times and interval from installation
        RateThisApp.onStart(this);

        // The two numbers are the install-day and launch-count thresholds RateThisApp checks
        // before offering its dialog.
        RateThisApp.Config config = new RateThisApp.Config(100, 3);
        config.setTitle(R.string.lblRateThisAppTitle);
        config.setTitle(R.string.lblRateThisAppTitle);
        config.setMessage(R.string.lblRateThisAppDetails);
        config.setYesButtonText(R.string.lblRateThisAppYes);
        config.setNoButtonText(R.string.lblRateThisAppNo);
        config.setCancelButtonText(R.string.lblRateThisAppLater);
        // init must come after the config is built, because the check below uses the installed
        // settings.
        RateThisApp.init(config);
        // If the condition is satisfied, "Rate this app" dialog will be shown
        RateThisApp.showRateDialogIfNeeded(this);

        // Check for updates
        AppUpdater appUpdater = new AppUpdater(this);
        // Runs the library's update check with its default settings.
        appUpdater.start();

        // Update FCM token for this device
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token can be null before Firebase has issued one; then nothing is registered from
        // this screen.
        if(token !=null){
            CentralOperator.registerDeviceForNotification(token);
        }

        // Open the screen a push notification points to
        if(getIntent().getExtras()!=null){
            try {
                // CentralOperator maps the notification's extras to a target screen. Any exception
                // here is only logged, so the dashboard still opens.
                Intent intent = CentralOperator.getIntentForPushNotification(getIntent().getExtras(),this);
                // Null means the extras point to no screen.
                if(intent!=null) {
                    startActivity(intent);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads from this user's image URL on a worker thread; loadImageTask then hides the
     * spinner and scales the result.
     */
    protected void loadEmpPhoto(){
        loadImageTask task = new loadImageTask();
        task.execute(CentralOperator.getImageURLForThisUser());
    }

    /**
     * Runs each time the screen comes back to the front, so both badges pick up totals that
     * CentralOperator changed while another screen was showing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // All three must hold: a manager, a positive count, and a finished PostTask.
        if(CentralOperator.TotalNotifications>0 && CentralOperator.isManager && !isTaskRunning){
            // Created here when there was nothing to count at creation
            if (badge == null) {
                badge = new BadgeView(this, (ImageView) findViewById(R.id.btnManager));
                badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            }
            badge.setText(String.valueOf(CentralOperator.TotalNotifications));
            badge.show();
        }

        // A count of zero hides the task badge rather than showing "0".
        if(CentralOperator.TotalTasksOpen>0){
            badgeTask.setText(String.valueOf(CentralOperator.TotalTasksOpen));
            badgeTask.show();
        }
        else {
            badgeTask.hide();
        }
    }



    /**
     * Index into CentralOperator.announcements of the text now shown. It is static, as are the
     * label and both animations below, so they are shared by every instance of this screen.
     */
    static int selectedAnnouncement;
    static TextView lblAnnouncement;
    static AlphaAnimation animation1;
    static AlphaAnimation animation2;

    /**
     * Shows the current announcement and starts a loop. animation1 fades it in over 2000 ms and
     * its end starts animation2. animation2 waits 8000 ms and fades out over 2000 ms, then moves
     * to the next index and calls this method again, so each text lasts about 12 s. With three
     * announcements the index runs 0, 1, 2, then reaches the size and wraps to 0. The list must
     * hold at least one entry, since the first get uses index 0.
     */
    public void changeTextInAnnouncement(){
        System.err.println("selectedAnnouncement: "+ selectedAnnouncement);
        lblAnnouncement = (TextView) findViewById(R.id.lblAnnouncement);
        final String sText = CentralOperator.announcements.get(selectedAnnouncement).DataMember3;
        // Sets the view's own alpha to full so only the animations control the fade.
        lblAnnouncement.setAlpha(1);
        lblAnnouncement.setText(sText);
        animation1 = new AlphaAnimation(0f, 1f);
        animation1.setDuration(2000);
        animation1.setStartOffset(0);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The fade-out is chained from the fade-in's end, not scheduled separately.
                lblAnnouncement.startAnimation(animation2);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        animation2 = new AlphaAnimation(1f, 0f);
        animation2.setDuration(2000);
        // This 8000 ms start offset is how long the text stays fully visible before it fades out.
        animation2.setStartOffset(8000);
        animation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Advances only after the fade-out has finished, so a new text never replaces one
                // that is still visible.
                selectedAnnouncement++;
                if(CentralOperator.announcements.size()==selectedAnnouncement){
                    selectedAnnouncement = 0;
                }
                changeTextInAnnouncement();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        lblAnnouncement.startAnimation(animation1);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Only action_settings is consumed here, with no action of its own; every other item
            // goes to the default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads the picture at params[0] off the UI thread and applies it in onPostExecute.
     * imgLoad is written in doInBackground and read in onPostExecute, and AsyncTask makes that
     * write visible on the UI thread.
     */
    public class loadImageTask extends AsyncTask<String, Void, Void> {

        Drawable imgLoad = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            imgLoad = LoadImageFromWeb(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Hidden even when the download failed; the ImageView is then left unchanged.
            profilePictureProgressBar.setVisibility(View.GONE);
            if(imgLoad != null) {
                ImageView employeeProfileImageView = (ImageView) findViewById(R.id.imageView2);
                // Clears the source so it cannot cover the new picture. The unscaled drawable
                // becomes the background, then scaleImage sets a scaled copy as the source and
                // resizes the view to it.
                employeeProfileImageView.setImageResource(android.R.color.transparent);
                employeeProfileImageView.setBackground(imgLoad);

                scaleImage(imgLoad);
            }
        }
    }


    /**
     * Fits the drawable into a square 130 dp box, keeping its aspect ratio, and resizes the
     * ImageView to match. Small images are enlarged as well as large ones shrunk. The drawable
     * must be a BitmapDrawable for the cast. At density 2.0 the box is 260 px: a 520x390 image
     * gives xScale 0.5 and yScale about 0.667, and the smaller, 0.5, yields 260x195. A 100x50
     * image gives scale 2.6 and becomes 260x130.
     */
    public void scaleImage(Drawable drawable) {

        ImageView ivProfileImage = (ImageView) findViewById(R.id.imageView2);

        // Also checked by loadImageTask before calling; a null here returns before any view
        // change.
        if(drawable==null)
            return ;
        // Get bitmap from the drawable.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        // Get current dimensions AND the desired bounding box
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bounding = dpToPx(130);

        // Determine how much to scale: the dimension requiring less scaling is
        // closer to the its side. This way the image always stays inside your
        // bounding box AND either x/y axis touches it.
        float xScale = ((float) bounding) / width;
        float yScale = ((float) bounding) / height;
        float scale = (xScale <= yScale) ? xScale : yScale;

        // Create a matrix for the scaling and add the scaling data
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        // Create a new bitmap and convert it to a format understood by the ImageView
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        width = scaledBitmap.getWidth(); // re-use
        height = scaledBitmap.getHeight(); // re-use
        BitmapDrawable result = new BitmapDrawable(getResources(), scaledBitmap);

        // Apply the scaled bitmap
        ivProfileImage.setImageDrawable(result);



        // Now change ImageView's dimensions to match the scaled image
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivProfileImage.getLayoutParams();
        // The cast requires imageView2's parent to be a RelativeLayout. The new size makes the
        // view wrap the scaled bitmap exactly.
        params.width = width;
        params.height = height;
        ivProfileImage.setLayoutParams(params);
    }

    /**
     * Converts dp to pixels and rounds, e.g. 130 dp at density 1.5 gives 195 px.
     */
    private int dpToPx(int dp) {
        float density = this.getApplicationContext().getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }


    /**
     * Shared click handler for the dashboard tiles. The view's tag, parsed as an integer, picks
     * the feature: 1 tasks, 2 attendance menu, 3 payslip, 4 service request menu, 5 leave menu, 6
     * manager menu, 7 admin menu. Any other number does nothing, and a tag that is not a number
     * makes Integer.valueOf throw NumberFormatException.
     */
    public void menuItemClicked(View sender){
        int i = Integer.valueOf(sender.getTag().toString());
        System.err.println(i);
        if(i==1){
            // businessLogic picks one of two task screens; any value other than 1 or 2 opens
            // nothing.
            if(CentralOperator.currentClient.businessLogic==1) {
                Intent intent = new Intent(this, TasksActivity.class);
                startActivity(intent);
            }
            else if(CentralOperator.currentClient.businessLogic==2) {
                Intent intent = new Intent(this, TasksBL2Activity.class);
                startActivity(intent);
            }
        } else if(i==2){
            // The popup's "one" item opens attendance and its "two" item opens the
            // exception-request status screen.
            PopupMenu popup = new PopupMenu(getApplicationContext(), sender);
            //inflating menu from xml resource
            popup.getMenuInflater().inflate(R.menu.attendancemenu, popup.getMenu());
            //adding click listener
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if(item.getItemId()==R.id.one)
                    {
                        Intent intent = new Intent(DashboardActivity.this, AttendanceActivity.class);
                        startActivity(intent);
                    }
                    else if(item.getItemId()==R.id.two) {
                        Intent intent = new Intent(DashboardActivity.this, ExceptionReqStatusActivity.class);
                        startActivity(intent);
                    }
                    return true;
                }
            });
            //displaying the popup
            popup.show();
        } else if(i==3){
            // payslipLogic picks one of three payslip screens; any other value opens nothing.
            if(CentralOperator.currentClient.payslipLogic==1) {
                Intent intent = new Intent(this, PayslipActivity.class);
                startActivity(intent);
            }
            else if(CentralOperator.currentClient.payslipLogic==2) {
                Intent intent = new Intent(this, PayslipBL2Activity.class);
                startActivity(intent);
            }
            else if(CentralOperator.currentClient.payslipLogic==3) {
                Intent intent = new Intent(this, PayslipBL3Activity.class);
                startActivity(intent);
            }
        } else if(i==4){
            // Tiles 4 and 5 inflate the same nonstandardmenu and differ only in their listeners:
            // here "one" opens a service request and "two" its status.
            PopupMenu popup = new PopupMenu(getApplicationContext(), sender);
            //inflating menu from xml resource
            popup.getMenuInflater().inflate(R.menu.nonstandardmenu, popup.getMenu());
            //adding click listener
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if(item.getItemId()==R.id.one)
                    {
                        Intent intent = new Intent(DashboardActivity.this, ServiceReqActivity.class);
                        startActivity(intent);
                    }
                    else if(item.getItemId()==R.id.two) {
                        Intent intent = new Intent(DashboardActivity.this, ServiceReqStatusActivity.class);
                        startActivity(intent);
                    }
                    return true;
                }
            });
            //displaying the popup
            popup.show();
        } else if(i==5){
            PopupMenu popup = new PopupMenu(getApplicationContext(), sender);
            //inflating menu from xml resource
            popup.getMenuInflater().inflate(R.menu.nonstandardmenu, popup.getMenu());
            //adding click listener
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if(item.getItemId()==R.id.one)
                    {
                        // leaveLogic picks the leave request variant, as businessLogic does for
                        // tasks; other values open nothing.
                        if(CentralOperator.currentClient.leaveLogic==1) {
                            Intent intent = new Intent(DashboardActivity.this, LeaveReqActivity.class);
                            startActivity(intent);
                        }
                        else if(CentralOperator.currentClient.leaveLogic==2) {
                            Intent intent = new Intent(DashboardActivity.this, LeaveReqBL2Activity.class);
                            startActivity(intent);
                        }


                    }
                    else if(item.getItemId()==R.id.two) {
                        Intent intent = new Intent(DashboardActivity.this, LeaveReqStatusActivity.class);
                        startActivity(intent);
                    }
                    return true;
                }
            });
            //displaying the popup
            popup.show();
        } else if(i==6){
            // isTestingVersion opens the manager menu for any user, whatever isManager holds.
            if(CentralOperator.isManager || CentralOperator.isTestingVersion()){
                PopupMenu popup = new PopupMenu(getApplicationContext(), sender);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.managermenu, popup.getMenu());
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.one) {

                            // Task approvals use the manager screen that matches the same
                            // businessLogic value as tile 1.
                            if(CentralOperator.currentClient.businessLogic==1) {
                                Intent intent = new Intent(DashboardActivity.this, TasksManagerActivity.class);
                                startActivity(intent);
                            }
                            else if(CentralOperator.currentClient.businessLogic==2) {
                                Intent intent = new Intent(DashboardActivity.this, TasksManagerBL2Activity.class);
                                startActivity(intent);
                            }

                        } else if (item.getItemId() == R.id.two) {
                            Intent intent = new Intent(DashboardActivity.this, LeaveApprovalActivity.class);
                            startActivity(intent);
                        }
                        return true;
                    }
                });
                //displaying the popup
                popup.show();
            }else{
                // Users who are not managers get a warning alert instead of the menu.
                CentralOperator.showAlertView(getResources().getString(R.string.app_name),getResources().getString(R.string.dontHaveAccess),References.warningAlertType,this);
            }
        } else if(i==7){

            // Same gate as tile 6 but on isAdmin. The admin menu has a single handled item, the
            // announcements admin screen.
            if(CentralOperator.isAdmin || CentralOperator.isTestingVersion()) {

                PopupMenu popup = new PopupMenu(getApplicationContext(), sender);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.adminmenu, popup.getMenu());
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.one) {
                            Intent intent = new Intent(DashboardActivity.this, AnnouncementsAdminActivity.class);
                            startActivity(intent);
                        }
                        return true;
                    }
                });
                //displaying the popup
                popup.show();

            }else{
                CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.dontHaveAccess), References.warningAlertType, this);
            }
        }
    }

    /**
     * Asks before ending the session. A non-empty saved USERNAME means the login was remembered,
     * so a different message warns that it will be forgotten. The view argument is never read, so
     * onBackPressed can pass null.
     */
    public void logoutAction(View v){
        final SharedPreferences preferences = this.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
        // The empty default means that a missing key and a cleared one both count as no remembered
        // user.
        String Username = preferences.getString("USERNAME", "");
        String sLogoutConfirmation = getResources().getString(R.string.logoutConfirmation);
        if(!Username.equals("")){
            sLogoutConfirmation = getResources().getString(R.string.logoutConfirmationRememberedMe);
        }
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(sLogoutConfirmation)
                .setPositiveButton(getResources().getString(R.string.sYES), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Destroys the session, blanks the four saved login keys, resets the role
                        // flags and finishes the screen. apply() writes the preferences
                        // asynchronously, so the write can complete after finish().
                        CentralOperator.destroySession();
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("EMPNO", "");
                        editor.putString("USERNAME", "");
                        editor.putString("SESSIONID", "");
                        editor.putString("CLIENTCODE", "");
                        editor.apply();
                        // The role flags are static in CentralOperator, so without this reset they
                        // would carry over to the next login in the same process.
                        CentralOperator.isManager = false;
                        CentralOperator.isAdmin = false;
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.sNO), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void settingsAction(View v){
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }


    @Override
    public void onBackPressed(){
        // Back always goes through the logout confirmation, so this screen is never left without
        // it.
        logoutAction(null);
    }

    /**
     * Name of the private SharedPreferences file that holds the login keys logoutAction clears.
     */
    public static final String PrefName = "WWPref";



    /**
     * Calls the SOAP service's ShowEmpImage method with the employee number, session id and app
     * language. onPostExecute starts loadImageTask only when the reply's DataMember2 is exactly
     * "True".
     */
    private class PostTask extends AsyncTask<String, Integer, UnknownDataMembers> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected UnknownDataMembers doInBackground(String... params) {

            String TaskName = params[0];
            System.err.println("TaskName="+TaskName);
            // Any other task name returns null without sending a request.
            if(TaskName.equals("ShowEmpImage")){
                // Marks the call as in flight again, on the worker thread, while the request is
                // made.
                isTaskRunning = true;
                SoapObject Request = new SoapObject("http://tempuri.org/", "ShowEmpImage");

                Request.addProperty("EmpNo",CentralOperator.getEMPNO());
                Request.addProperty("SessionId",CentralOperator.getSESSIONID());
                Request.addProperty("lang",CentralOperator.getAppLanguage());

                Job obj = new Job();
                // Job carries the method name, the "Leave" argument and the request to
                // Communications; the reply is cast to UnknownDataMembers.
                obj.createJob("ShowEmpImage","Leave",Request);
                return (UnknownDataMembers) Communications.createSOAPRequest(obj);
            }
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(final UnknownDataMembers result) {
            super.onPostExecute(result);
            // Dismissed first, whatever the outcome.
            CentralOperator.dismissProgressBar();
            // The reply is handled only while CentralOperator's current method name is
            // ShowEmpImage; otherwise nothing below runs and isTaskRunning keeps its value.
            if (CentralOperator.getMETHODNAME().equals("ShowEmpImage"))
            {
                // Cleared before the result is examined, so onResume can refresh the manager badge
                // even if no picture loads.
                isTaskRunning = false;
                if(result!=null ) {
                    // The comparison is exact and case-sensitive: a reply of "true" or "False"
                    // hides the spinner without downloading.
                    if(result.DataMember2.equals("True")) {
                        loadImageTask task = new loadImageTask();
                        task.execute(CentralOperator.getImageURLForThisUser());
                    }
                    else {
                        System.err.println("kestrel"+result.DataMember1);
                        profilePictureProgressBar.setVisibility(View.GONE);
                    }
                } else {
                    profilePictureProgressBar.setVisibility(View.GONE);
                }
            }
        }
    }

}
