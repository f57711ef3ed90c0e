package com.obtabex.etchetag.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obtabex.etchetag.Model.ClassPlanPreviDataSource;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Model.PlanPreviInfo;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.ActivityCalendar;
import com.obtabex.etchetag.View.ActivityMap;
import com.obtabex.etchetag.View.CustomViews.ViewBandeauEtat;
import com.obtabex.etchetag.View.FragmentMap;
import com.obtabex.etchetag.View.FragmentPlanning;
import com.obtabex.etchetag.View.Home.ActivityHOME;
import com.obtabex.etchetag.View.Home.FragmentAccueil;
import com.obtabex.etchetag.View.PlannindDetail.ActivityDetailsPlanning;
import com.obtabex.etchetag.View.PlannindDetail.DetailPlanningFragment;
import com.obtabex.etchetag.View.PortageRepas.ActivityPortageRepas;
import com.obtabex.etchetag.View.PortageRepas.FragmentPortageRepas;
import com.obtabex.etchetag.View.Tournee.ActivityTournee;
import com.obtabex.etchetag.View.Tournee.FragmentTournee;
import com.obtabex.etchetag.WindowChangeDetectingService;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Navigation hub and small helpers shared by the screens.
 * <p>
 * Phone: every screen is an activity whose layout holds its fragment; the bundle and the
 * "fragment_level" go in the intent extras. Tablet: everything stays in ActivityHOME; the
 * fragments sit side by side, one per level, in the container of its HorizontalScrollViewFragment,
 * after the root FragmentAccueil, and read the bundle from getArguments().
 */
public class ActivityUtility {

    private static final String LOG_TAG = ActivityUtility.class.getSimpleName();

    /** key of the level given to every fragment */
    public static final String FRAGMENT_LEVEL = "fragment_level";
    /** tablet: scroll flag kept in the arguments, given back to the scroll view when the panel becomes the last one */
    private static final String SCROLL_ENABLED = "fragment_scroll_enabled";
    /** tablet: tags of the panels */
    private static final String TAG_LEVEL = "fragment_level_";
    private static final String TAG_ROOT = "fragment_accueil";

    /**
     * Fragments that other levels may ask to refresh.
     */
    public interface RefreshableFragment {
        /** a fragment opened at the next level has just been closed */
        void onSubFragmentClosed();

        /** the data shown must be read again */
        void refreshFragment();
    }

    // ============================================ device ============================================

    /**
     * A tablet is a device with a large or extra-large screen (the same test as the layout-large
     * resources).
     */
    public static boolean isTablet(Context context) {
        if (context == null) {
            return false;
        }
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static float convertDpToPixel(float dp) {
        DisplayMetrics metrics = android.content.res.Resources.getSystem().getDisplayMetrics();
        return dp * metrics.density;
    }

    /**
     * Number of grid columns of dpWidth that fit in the screen width (at least 1).
     */
    public static int calculateNoOfColumns(Context context, int dpWidth) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = metrics.widthPixels / metrics.density;
        return Math.max(1, (int) (screenWidthDp / dpWidth));
    }

    /**
     * Tablet home: number of columns of dpWidth that fit beside a fixed part of dpReserved.
     */
    public static int calculateNoOfColumnsTablet(Context context, int dpWidth, int dpReserved) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = metrics.widthPixels / metrics.density;
        return Math.max(1, (int) ((screenWidthDp - dpReserved) / dpWidth));
    }

    /**
     * Samsung devices on Android 5.x whose date/time pickers crash with the app's dialog theme.
     */
    public static boolean isBrokenSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && packageName.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * true when the accessibility service WindowChangeDetectingService (phone lock) is enabled.
     */
    public static boolean isAccessibilitySettingsOn(Context context) {
        int enabled = 0;
        try {
            enabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            Log.v("etchetag", LOG_TAG + " / accessibility setting not found");
        }
        if (enabled != 1) {
            return false;
        }
        String services = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(services)) {
            return false;
        }
        String service = context.getPackageName() + "/" + WindowChangeDetectingService.class.getCanonicalName();
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(services);
        while (splitter.hasNext()) {
            if (splitter.next().equalsIgnoreCase(service)) {
                return true;
            }
        }
        return false;
    }

    // ============================================ permissions ============================================

    private static String[] getNotGrantedPermissions(Context context, String[] permissions) {
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (permission != null && !notGranted.contains(permission)
                    && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        return notGranted.toArray(new String[0]);
    }

    /**
     * Asks for the runtime permissions not granted yet; the answer goes to the fragment's
     * onRequestPermissionsResult.
     */
    public static void checkDangerousPermissionsForFragment(Fragment fragment, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || fragment.getContext() == null || permissions == null) {
            return;
        }
        String[] notGranted = getNotGrantedPermissions(fragment.getContext(), permissions);
        if (notGranted.length > 0) {
            fragment.requestPermissions(notGranted, requestCode);
        }
    }

    public static void checkDangerousPermissionsForActivity(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions == null) {
            return;
        }
        String[] notGranted = getNotGrantedPermissions(activity, permissions);
        if (notGranted.length > 0) {
            activity.requestPermissions(notGranted, requestCode);
        }
    }

    // ============================================ navigation ============================================

    /**
     * Opens a screen.
     *
     * @param bundle        data for the fragment, may be null; "fragment_level" is always added
     * @param activity      the current activity
     * @param activityClass phone: the activity that holds the fragment
     * @param fragmentClass tablet: the fragment added in ActivityHOME
     * @param replace       the new screen replaces the current one (phone: the current activity is finished)
     * @param animate       the screen appears with the transition animation
     * @param level         level of the new screen (0 = opened from home)
     * @param scrollEnabled tablet: false for the screens that use horizontal gestures (calendar, map, ...)
     */
    public static void showFragmentWithBundle(Bundle bundle, AppCompatActivity activity, Class<?> activityClass, Class<?> fragmentClass,
                                              boolean replace, boolean animate, int level, boolean scrollEnabled) {
        if (activity == null) {
            return;
        }
        ViewGroup container = getTabletContainer(activity);
        if (container == null) {
            Intent intent = new Intent(activity, activityClass);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            intent.putExtra(FRAGMENT_LEVEL, level);
            activity.startActivity(intent);
            if (!animate) {
                activity.overridePendingTransition(0, 0);
            }
            if (replace) {
                activity.finish();
            }
            return;
        }

        Fragment fragment;
        try {
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + " / showFragmentWithBundle: can't create " + fragmentClass, e);
            return;
        }
        Bundle arguments = bundle != null ? new Bundle(bundle) : new Bundle();
        arguments.putInt(FRAGMENT_LEVEL, level);
        arguments.putBoolean(SCROLL_ENABLED, scrollEnabled);
        fragment.setArguments(arguments);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        // the panels at this level and after are replaced by the new one
        for (Fragment iFragment : fragmentManager.getFragments()) {
            if (getLevel(iFragment) >= level) {
                transaction.remove(iFragment);
            }
        }
        transaction.add(container.getId(), fragment, TAG_LEVEL + level);
        transaction.commitAllowingStateLoss();

        ((ActivityHOME) activity).scrollToMax(scrollEnabled);
    }

    /**
     * Closes the screens from fromLevel on.
     * Phone: the caller's own activity is finished when it closes its own level (fromLevel <=
     * callerLevel); a level after the caller's is another activity, so nothing is done.
     * Tablet: the panels at fromLevel and after are removed, and the panel at fromLevel - 1 is told.
     */
    public static void closeFragmentLevel(AppCompatActivity activity, int callerLevel, int fromLevel) {
        if (activity == null) {
            return;
        }
        ViewGroup container = getTabletContainer(activity);
        if (container == null) {
            if (fromLevel <= callerLevel) {
                activity.finish();
            }
            return;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        boolean scrollEnabled = true;
        int lastLevel = -1;
        Fragment previousFragment = null;
        for (Fragment iFragment : fragmentManager.getFragments()) {
            int iLevel = getLevel(iFragment);
            if (iLevel >= fromLevel) {
                transaction.remove(iFragment);
            } else if (iLevel >= 0) {
                if (iLevel == fromLevel - 1) {
                    previousFragment = iFragment;
                }
                // the last panel left gives back its scroll mode
                if (iLevel > lastLevel && iFragment.getArguments() != null) {
                    lastLevel = iLevel;
                    scrollEnabled = iFragment.getArguments().getBoolean(SCROLL_ENABLED, true);
                }
            }
        }
        transaction.commitAllowingStateLoss();
        ((ActivityHOME) activity).scrollToMax(scrollEnabled);

        if (previousFragment instanceof RefreshableFragment) {
            ((RefreshableFragment) previousFragment).onSubFragmentClosed();
        }
    }

    /**
     * Tablet: the panels before the given level read their data again (-1: every panel).
     * Phone: the screens behind are activities that read their data again when resumed.
     */
    public static void needFragmentRefresh(int level, AppCompatActivity activity) {
        if (activity == null || getTabletContainer(activity) == null) {
            return;
        }
        for (Fragment iFragment : activity.getSupportFragmentManager().getFragments()) {
            int iLevel = getLevel(iFragment);
            if (iLevel >= 0 && (level == -1 || iLevel < level) && iFragment instanceof RefreshableFragment) {
                ((RefreshableFragment) iFragment).refreshFragment();
            }
        }
    }

    /**
     * Tablet: back to the home panel (every level closed). Nothing on a phone.
     */
    public static void showAccueil(AppCompatActivity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup container = getTabletContainer(activity);
        if (container == null) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        boolean hasLevel = false;
        for (Fragment iFragment : fragmentManager.getFragments()) {
            if (getLevel(iFragment) >= 0) {
                transaction.remove(iFragment);
                hasLevel = true;
            }
        }
        if (hasLevel) {
            transaction.commitAllowingStateLoss();
        }
        // scrolling enabled again, then back to the start
        ((ActivityHOME) activity).scrollToMax(true);
        HorizontalScrollView scrollView = activity.findViewById(R.id.scrollViewFragment);
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Tablet: puts the home panel (FragmentAccueil) first in the container. Nothing on a phone,
     * where FragmentHome is in the layout.
     */
    public static void initWithRootFragment(ActivityHOME activity) {
        ViewGroup container = getTabletContainer(activity);
        if (container == null) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(TAG_ROOT) == null) {
            fragmentManager.beginTransaction()
                    .add(container.getId(), new FragmentAccueil(), TAG_ROOT)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Tablet: opens the screen of a home function by its name (the functions the status banner
     * leads to: planning, tournee, portageRepas), at level 0, and gives its colour to the sliding menu.
     */
    public static void showFragmentFromFunctionNameWithBundle(Bundle bundle, String functionName, int color, String libelle,
                                                              AppCompatActivity activity, boolean scrollEnabled) {
        if (functionName == null || activity == null) {
            return;
        }
        Class<?> activityClass;
        Class<?> fragmentClass;
        switch (functionName) {
            case "planning":
                activityClass = ActivityCalendar.class;
                fragmentClass = FragmentPlanning.class;
                break;
            case "tournee":
                activityClass = ActivityTournee.class;
                fragmentClass = FragmentTournee.class;
                break;
            case "portageRepas":
                activityClass = ActivityPortageRepas.class;
                fragmentClass = FragmentPortageRepas.class;
                break;
            default:
                Log.v("etchetag", LOG_TAG + " / no screen for the function " + functionName + " (" + libelle + ")");
                return;
        }
        showFragmentWithBundle(bundle, activity, activityClass, fragmentClass, false, true, 0, scrollEnabled);

        View slidingMenu = activity.findViewById(R.id.slidingMenu);
        if (slidingMenu != null) {
            slidingMenu.setBackgroundColor(color);
        }
    }

    /**
     * Tablet: the root view of a panel takes the screen width divided by nbFragmentsByScreen.
     */
    public static void setFragmentRootViewWidth(View rootView, Activity activity, int nbFragmentsByScreen) {
        if (rootView == null || activity == null || !isTablet(activity) || nbFragmentsByScreen <= 0) {
            return;
        }
        int width = activity.getResources().getDisplayMetrics().widthPixels / nbFragmentsByScreen;
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.width = width;
        }
        rootView.setLayoutParams(params);
    }

    /**
     * Opens the detail of the intervention shown (the planning in progress, else the planned one).
     */
    public static void shownPhonePlanPreviView(FragmentActivity activity, long clePlanPrevi, String clePlanning,
                                               ViewBandeauEtat.StatusPlanning status, boolean isTablet) {
        Bundle bundle;
        if (status == ViewBandeauEtat.StatusPlanning.ONGOING && clePlanning != null) {
            bundle = DetailPlanningFragment.createBundleWithClePlanning(clePlanning);
        } else if (clePlanPrevi > 0) {
            bundle = DetailPlanningFragment.createBundleWithClePlanPrevi(clePlanPrevi);
        } else if (clePlanning != null) {
            bundle = DetailPlanningFragment.createBundleWithClePlanning(clePlanning);
        } else {
            Log.v("etchetag", LOG_TAG + " / shownPhonePlanPreviView: nothing to show");
            return;
        }
        // tablet: beside the current panel
        showFragmentWithBundle(bundle, (AppCompatActivity) activity, ActivityDetailsPlanning.class, DetailPlanningFragment.class,
                false, true, isTablet ? 1 : 0, true);
    }

    public static void shownTabletMapView(AppCompatActivity activity, ClassUsager usager) {
        showMapView(activity, usager, 1);
    }

    public static void shownPhoneMapView(AppCompatActivity activity, ClassUsager usager) {
        showMapView(activity, usager, 0);
    }

    private static void showMapView(AppCompatActivity activity, ClassUsager usager, int level) {
        if (usager == null || usager.getIdUsagerServeur() == null || usager.getIdUsagerServeur() <= 0) {
            return;
        }
        if (Build.BRAND.toLowerCase().contains("famoco")) {
            showFamocoDeviceDialog(activity);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putCharSequence(FragmentMap.CLE_CLE_USAGER, usager.getCleUsager());
        bundle.putLong("idUsagerServeur", usager.getIdUsagerServeur());
        bundle.putInt(FragmentMap.CLE_MODE_NAVIGATION, FragmentMap.MODE_NO_NAVIGATION);
        showFragmentWithBundle(bundle, activity, ActivityMap.class, FragmentMap.class, false, true, level, false);
    }

    /**
     * Tablet: the container of the panels in ActivityHOME, null elsewhere (then a screen is an
     * activity).
     */
    private static ViewGroup getTabletContainer(Activity activity) {
        if (!(activity instanceof ActivityHOME) || !isTablet(activity)) {
            return null;
        }
        return activity.findViewById(R.id.layoutFragments);
    }

    /**
     * level of a panel from its tag, -1 for the root panel and other fragments
     */
    private static int getLevel(Fragment fragment) {
        if (fragment == null || fragment.getTag() == null || !fragment.getTag().startsWith(TAG_LEVEL)) {
            return -1;
        }
        try {
            return Integer.parseInt(fragment.getTag().substring(TAG_LEVEL.length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ============================================ other applications ============================================

    /**
     * Starts the application of the package.
     *
     * @throws ActivityNotFoundException when it is not installed
     */
    public static void startNewActivity(Context context, String packageName) throws ActivityNotFoundException {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            throw new ActivityNotFoundException("package " + packageName + " not installed");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The application of a custom button is not installed: offers its download address.
     */
    public static void notInstalled(final Context context, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SimpleDialog);
        builder.setTitle("Application non installée");
        builder.setMessage("Cette application n'est pas installée sur le téléphone.");
        if (!TextUtils.isEmpty(url)) {
            builder.setPositiveButton("Installer", (dialog, which) -> {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace(" ", "%20")));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(context, "L'url renseignée n'est pas correcte", Toast.LENGTH_SHORT).show();
                }
            });
        }
        builder.setNegativeButton("Annuler", null);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    public static void chromeNotInstalled(Context context) {
        new AlertDialog.Builder(context, R.style.SimpleDialog)
                .setTitle("Navigateur absent")
                .setMessage("Aucun navigateur n'est installé sur le téléphone : le lien ne peut pas être ouvert.")
                .setPositiveButton("Ok", null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Google Maps could not be started.
     */
    public static void showFamocoDeviceMapCheckDialog(Context context) {
        new AlertDialog.Builder(context, R.style.SimpleDialog)
                .setTitle("Google Maps")
                .setMessage("L'application Google Maps n'est pas installée sur ce téléphone.")
                .setPositiveButton("Ok", null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * The map is not available on Famoco devices.
     */
    public static void showFamocoDeviceDialog(Activity activity) {
        new AlertDialog.Builder(activity, R.style.SimpleDialog)
                .setTitle("Carte")
                .setMessage("La carte n'est pas disponible sur ce téléphone.")
                .setPositiveButton("Ok", null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Shows once the short guide of the home screen.
     *
     * @return true if the guide is shown now
     */
    public static boolean showTuto(Activity activity) {
        final String TUTO_SHOWN = "TUTO_SHOWN";
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (preferences.getBoolean(TUTO_SHOWN, false)) {
            return false;
        }
        new AlertDialog.Builder(activity, R.style.SimpleDialog)
                .setTitle("Bienvenue")
                .setMessage("Touchez un bouton de l'accueil pour ouvrir la fonction.\n"
                        + "Maintenez le bouton Urgence 3 secondes pour lancer l'appel DATI.\n"
                        + "Touchez le logo pour afficher votre carte professionnelle.")
                .setCancelable(false)
                .setPositiveButton("Ok", (dialog, which) -> preferences.edit().putBoolean(TUTO_SHOWN, true).apply())
                .show();
        return true;
    }

    // ============================================ views ============================================

    /**
     * Progress of the day: interventions ended / interventions planned today.
     */
    public static void progressCount(ProgressBar progressBar, TextView textView) {
        Parameters parameters = Parameters.getInstance();
        GregorianCalendar today = new GregorianCalendar();
        today.setTimeZone(DateUtility.getTimeZone());
        ClassPlanPreviDataSource dataSource = new ClassPlanPreviDataSource();
        dataSource.open();
        List<PlanPreviInfo> planPreviInfos = dataSource.getPlanPreviInfoByDateNew(today, parameters.getIdentifier(), false, false);
        dataSource.close();

        int total = planPreviInfos == null ? 0 : planPreviInfos.size();
        int ended = 0;
        if (planPreviInfos != null) {
            for (PlanPreviInfo info : planPreviInfos) {
                if (info.status == PlanPreviInfo.Status.ENDED) {
                    ended++;
                }
            }
        }
        if (progressBar != null) {
            progressBar.setMax(total);
            progressBar.setProgress(ended);
        }
        if (textView != null) {
            textView.setText(ended + "/" + total);
        }
    }

    /**
     * The Bluetooth icon is shown while Bluetooth is on.
     */
    public static void checkBluetooth(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        BluetoothAdapter adapter = null;
        try {
            adapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            Log.v("etchetag", LOG_TAG + " / checkBluetooth: " + e);
        }
        boolean enabled = false;
        try {
            enabled = adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            Log.v("etchetag", LOG_TAG + " / checkBluetooth: " + e);
        }
        imageView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Background of a panel: its colour over a thin shadow on the right and bottom edges.
     */
    public static Drawable getBackgroundWithShadow(Context context, int color) {
        int shadow = (int) convertDpToPixel(3);
        GradientDrawable shadowShape = new GradientDrawable();
        shadowShape.setColor(Color.argb(60, 0, 0, 0));
        GradientDrawable backgroundShape = new GradientDrawable();
        backgroundShape.setColor(color);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shadowShape, backgroundShape});
        layerDrawable.setLayerInset(0, shadow, shadow, 0, 0);
        layerDrawable.setLayerInset(1, 0, 0, shadow, shadow);
        return layerDrawable;
    }

    /**
     * State list of plain colours: pressed, selected, disabled and normal.
     */
    public static Drawable getSelector(int pressedColor, int selectedColor, int disabledColor, int normalColor) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        states.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(selectedColor));
        states.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(disabledColor));
        states.addState(new int[]{}, new ColorDrawable(normalColor));
        return states;
    }

    /**
     * Gives a ListView inside a scroll view the height of all its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    // ============================================ files and torch ============================================

    public static void tryToDeleteFileWithPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            File file = new File(path);
            if (file.exists() && !file.delete()) {
                Log.e("etchetag", LOG_TAG + " / tryToDeleteFileWithPath: can't delete " + path);
            }
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + " / tryToDeleteFileWithPath: " + e);
        }
    }

    /**
     * Switches the torch.
     *
     * @return the new state of the torch
     */
    public static boolean flashLightOn(boolean currentMode, Context context, CameraManager cameraManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return currentMode;
        }
        if (cameraManager == null) {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        }
        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                Boolean hasFlash = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (hasFlash != null && hasFlash) {
                    cameraManager.setTorchMode(cameraId, !currentMode);
                    return !currentMode;
                }
            }
        } catch (CameraAccessException | IllegalArgumentException e) {
            Log.e("etchetag", LOG_TAG + " / flashLightOn: " + e);
        }
        Toast.makeText(context, "La lampe torche n'est pas disponible sur cet appareil", Toast.LENGTH_SHORT).show();
        return currentMode;
    }

    // ============================================ calls ============================================

    /**
     * Follows the calls (outgoing call and phone state): the call buttons of the home screen and
     * of the code lock are shown while a call is off-hook and bring back the call screen.
     * One instance, registered by ActivityHOME and by the code lock.
     */
    public static class HomeCallReceiver extends BroadcastReceiver {

        private static HomeCallReceiver instance;

        private boolean mInCall = false;
        private FloatingActionButton mFabCall;
        private FloatingActionButton mFabCallCodeLock;

        public static synchronized HomeCallReceiver getInstance() {
            if (instance == null) {
                instance = new HomeCallReceiver();
            }
            return instance;
        }

        public void setInitialState(Context context, int callState) {
            mInCall = callState == TelephonyManager.CALL_STATE_OFFHOOK;
            refreshFabs();
        }

        public void setFabCall(FloatingActionButton fabCall) {
            mFabCall = fabCall;
            initFab(fabCall);
        }

        public void setFabCallCodeLock(FloatingActionButton fabCallCodeLock) {
            mFabCallCodeLock = fabCallCodeLock;
            initFab(fabCallCodeLock);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
                mInCall = true;
            } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                    mInCall = true;
                } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                    mInCall = false;
                }
            }
            Log.v("etchetag", LOG_TAG + " / HomeCallReceiver in call: " + mInCall);
            refreshFabs();
        }

        private void initFab(FloatingActionButton fab) {
            if (fab == null) {
                return;
            }
            fab.setOnClickListener(v -> showInCallScreen(v.getContext()));
            fab.setVisibility(mInCall ? View.VISIBLE : View.GONE);
        }

        private void refreshFabs() {
            if (mFabCall != null) {
                mFabCall.setVisibility(mInCall ? View.VISIBLE : View.GONE);
            }
            if (mFabCallCodeLock != null) {
                mFabCallCodeLock.setVisibility(mInCall ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * back to the screen of the call in progress
         */
        private static void showInCallScreen(Context context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager == null) {
                return;
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Log.e("etchetag", LOG_TAG + " / showInCallScreen: READ_PHONE_STATE not granted");
                return;
            }
            try {
                telecomManager.showInCallScreen(false);
            } catch (SecurityException e) {
                Log.e("etchetag", LOG_TAG + " / showInCallScreen: " + e);
            }
        }
    }
}
