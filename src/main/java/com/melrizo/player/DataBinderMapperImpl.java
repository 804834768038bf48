/*
 * Tells the data binding runtime which generated binding class to build for each layout of this
 * app, and converts between layout tags, layout resource ids and binding variable names. A layout
 * resource id is first turned into a small local key through layoutIds, and getDataBinder then
 * switches on that key, checks the root view's tag and builds the matching binding. getLayoutId
 * runs the other way, from a tag string to a resource id, through InnerLayoutIdLookup.
 * convertBrIdToString reads InnerBrLookup. Adding a layout needs four entries kept in step: a key
 * constant, a layoutIds entry, a switch case and a tag entry.
 */
package com.melrizo.player;

import databinding.ActivityMainBindingImpl;
import databinding.ContentErrorLayBindingImpl;
import app.databinding.MainContentBindingImpl;
import app.databinding.MainTextBindingImpl;
import databinding.ContentQrCodeBindingImpl;
import databinding.DialogAutoUpdateBindingImpl;
import databinding.DialogAutoUpdateIntervalBindingImpl;
import databinding.DialogCacheLimitBindingImpl;
import databinding.DialogConfirmationBindingImpl;
import databinding.DialogIntervalSetupBindingImpl;
import databinding.DialogKeepOnTopTimeoutBindingImpl;
import databinding.DialogMasterPasswordBindingImpl;
import databinding.DialogMessageBindingImpl;
import databinding.DialogOrientationBindingImpl;
import databinding.DialogRs232BindingImpl;
import databinding.DialogServerUrlBindingImpl;
import databinding.DialogSoundPriorityBindingImpl;
import databinding.DialogStorageBindingImpl;
import databinding.DialogSyncPlayTimeBindingImpl;
import databinding.DialogTroubleshootingBindingImpl;
import databinding.DialogTutorialBindingImpl;
import databinding.DialogUnlockBindingImpl;
import databinding.DialogVideoPlayerSettingBindingImpl;
import databinding.DialogWebEngineBindingImpl;
import databinding.DownloadingStatusLayBindingImpl;
import databinding.FragmentDisplayBindingImpl;
import databinding.FragmentDisplayStandaloneBindingImpl;
import databinding.FragmentInactiveBindingImpl;
import app.databinding.SimpleFrameBindingImpl;
import app.databinding.KioskPlayerBindingImpl;
import app.databinding.FragmentMainVideoBindingImpl;
import app.databinding.ClockOverlayBindingImpl;
import app.databinding.CountdownDialogBindingImpl;
import databinding.FragmentKioskSessionBindingImpl;
import databinding.FragmentRestBindingImpl;
import databinding.FragmentSplitScreenBindingImpl;
import databinding.SplashActivityBindingImpl;
import databinding.TroubleshootingBottomLayBindingImpl;
import databinding.TroubleshootingCheckingLayBindingImpl;
import databinding.TroubleshootingInfo1LayBindingImpl;
import databinding.TroubleshootingInfo2LayBindingImpl;
import databinding.TroubleshootingNetworkInfoLayBindingImpl;
import databinding.TroubleshootingReportLayBindingImpl;
import databinding.TroubleshootingTopLayBindingImpl;

import AppResources.LayoutIds;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Ids this class does not know yield null or 0, so the runtime can ask the other mappers listed by
 * collectDependencies.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Keys start at 1 because SparseIntArray.get returns 0 for an absent id and getDataBinder reads
   * 0 as an id it does not know; a key of 0 could never be reached.
   */
  private static final int LAYOUT_ACTIVITYMAIN = 1;

  private static final int LAYOUT_CONTENTERRORLAY = 2;

  /**
   * Its switch case builds MainContentBindingImpl rather than a class named after the layout.
   */
  private static final int LAYOUT_CONTENTPAIRCODE = 3;

  /**
   * Its switch case builds MainTextBindingImpl.
   */
  private static final int LAYOUT_CONTENTPAIRCODEPAIRED = 4;

  private static final int LAYOUT_CONTENTQRCODE = 5;

  private static final int LAYOUT_DIALOGAUTOUPDATE = 6;

  private static final int LAYOUT_DIALOGAUTOUPDATEINTERVAL = 7;

  private static final int LAYOUT_DIALOGCACHELIMIT = 8;

  private static final int LAYOUT_DIALOGCONFIRMATION = 9;

  private static final int LAYOUT_DIALOGINTERVALSETUP = 10;

  private static final int LAYOUT_DIALOGKEEPONTOPTIMEOUT = 11;

  private static final int LAYOUT_DIALOGMASTERPASSWORD = 12;

  private static final int LAYOUT_DIALOGMESSAGE = 13;

  private static final int LAYOUT_DIALOGORIENTATION = 14;

  private static final int LAYOUT_DIALOGRS232 = 15;

  private static final int LAYOUT_DIALOGSERVERURL = 16;

  private static final int LAYOUT_DIALOGSOUNDPRIORITY = 17;

  private static final int LAYOUT_DIALOGSTORAGE = 18;

  private static final int LAYOUT_DIALOGSYNCPLAYTIME = 19;

  private static final int LAYOUT_DIALOGTROUBLESHOOTING = 20;

  private static final int LAYOUT_DIALOGTUTORIAL = 21;

  private static final int LAYOUT_DIALOGUNLOCK = 22;

  private static final int LAYOUT_DIALOGVIDEOPLAYERSETTING = 23;

  private static final int LAYOUT_DIALOGWEBENGINE = 24;

  private static final int LAYOUT_DOWNLOADINGSTATUSLAY = 25;

  private static final int LAYOUT_FRAGMENTDISPLAY = 26;

  private static final int LAYOUT_FRAGMENTDISPLAYSTANDALONE = 27;

  private static final int LAYOUT_FRAGMENTINACTIVE = 28;

  /**
   * Matches the layout name fragment_kioks_web_link as written; its case builds
   * SimpleFrameBindingImpl.
   */
  private static final int LAYOUT_FRAGMENTKIOKSWEBLINK = 29;

  /**
   * Its case builds KioskPlayerBindingImpl.
   */
  private static final int LAYOUT_FRAGMENTKIOSKPLAYER = 30;

  private static final int LAYOUT_FRAGMENTKIOSKSESSION = 31;

  private static final int LAYOUT_FRAGMENTREST = 32;

  private static final int LAYOUT_FRAGMENTSPLITSCREEN = 33;

  private static final int LAYOUT_SPLASHACTIVITY = 34;

  private static final int LAYOUT_TROUBLESHOOTINGBOTTOMLAY = 35;

  private static final int LAYOUT_TROUBLESHOOTINGCHECKINGLAY = 36;

  private static final int LAYOUT_TROUBLESHOOTINGINFO1LAY = 37;

  private static final int LAYOUT_TROUBLESHOOTINGINFO2LAY = 38;

  private static final int LAYOUT_TROUBLESHOOTINGNETWORKINFOLAY = 39;

  private static final int LAYOUT_TROUBLESHOOTINGREPORTLAY = 40;

  private static final int LAYOUT_TROUBLESHOOTINGTOPLAY = 41;

  /**
   * Keys run without gaps from 1 to 44, and each must be unique or two layouts would share one
   * switch case; a new layout would take 45.
   */
  private static final int LAYOUT_FRAGMENTMAINVIDEO = 42;

  private static final int LAYOUT_CLOCKOVERLAY = 43;

  /**
   * Its case builds CountdownDialogBindingImpl from app.databinding.
   */
  private static final int LAYOUT_COUNTDOWNDIALOG = 44;

  // Layout resource id -> local key used by the switches below.
  private static final SparseIntArray layoutIds = new SparseIntArray(42);

  static {
    // The 42 given to the constructor is only a starting capacity; the array grows to hold all 44
    // entries. If two resource ids were equal, the later put would replace the earlier key.
    layoutIds.put(LayoutIds.activity_main, LAYOUT_ACTIVITYMAIN);
    layoutIds.put(LayoutIds.content_error_lay, LAYOUT_CONTENTERRORLAY);
    // Example: LayoutIds.content_pair_code maps to key 3, which getDataBinder turns into a
    // MainContentBindingImpl.
    layoutIds.put(LayoutIds.content_pair_code, LAYOUT_CONTENTPAIRCODE);
    layoutIds.put(LayoutIds.content_pair_code_paired, LAYOUT_CONTENTPAIRCODEPAIRED);
    layoutIds.put(LayoutIds.content_qr_code, LAYOUT_CONTENTQRCODE);
    layoutIds.put(LayoutIds.dialog_auto_update, LAYOUT_DIALOGAUTOUPDATE);
    layoutIds.put(LayoutIds.dialog_auto_update_interval, LAYOUT_DIALOGAUTOUPDATEINTERVAL);
    layoutIds.put(LayoutIds.dialog_cache_limit, LAYOUT_DIALOGCACHELIMIT);
    layoutIds.put(LayoutIds.dialog_confirmation, LAYOUT_DIALOGCONFIRMATION);
    layoutIds.put(LayoutIds.dialog_interval_setup, LAYOUT_DIALOGINTERVALSETUP);
    layoutIds.put(LayoutIds.dialog_keep_on_top_timeout, LAYOUT_DIALOGKEEPONTOPTIMEOUT);
    layoutIds.put(LayoutIds.dialog_master_password, LAYOUT_DIALOGMASTERPASSWORD);
    layoutIds.put(LayoutIds.dialog_message, LAYOUT_DIALOGMESSAGE);
    layoutIds.put(LayoutIds.dialog_orientation, LAYOUT_DIALOGORIENTATION);
    layoutIds.put(LayoutIds.dialog_rs232, LAYOUT_DIALOGRS232);
    layoutIds.put(LayoutIds.dialog_server_url, LAYOUT_DIALOGSERVERURL);
    layoutIds.put(LayoutIds.dialog_sound_priority, LAYOUT_DIALOGSOUNDPRIORITY);
    layoutIds.put(LayoutIds.dialog_storage, LAYOUT_DIALOGSTORAGE);
    layoutIds.put(LayoutIds.dialog_sync_play_time, LAYOUT_DIALOGSYNCPLAYTIME);
    layoutIds.put(LayoutIds.dialog_troubleshooting, LAYOUT_DIALOGTROUBLESHOOTING);
    layoutIds.put(LayoutIds.dialog_tutorial, LAYOUT_DIALOGTUTORIAL);
    layoutIds.put(LayoutIds.dialog_unlock, LAYOUT_DIALOGUNLOCK);
    layoutIds.put(LayoutIds.dialog_video_player_setting, LAYOUT_DIALOGVIDEOPLAYERSETTING);
    layoutIds.put(LayoutIds.dialog_web_engine, LAYOUT_DIALOGWEBENGINE);
    layoutIds.put(LayoutIds.downloading_status_lay, LAYOUT_DOWNLOADINGSTATUSLAY);
    layoutIds.put(LayoutIds.fragment_display, LAYOUT_FRAGMENTDISPLAY);
    layoutIds.put(LayoutIds.fragment_display_standalone, LAYOUT_FRAGMENTDISPLAYSTANDALONE);
    layoutIds.put(LayoutIds.fragment_inactive, LAYOUT_FRAGMENTINACTIVE);
    // Key 29 leads to SimpleFrameBindingImpl in the switch.
    layoutIds.put(LayoutIds.fragment_kioks_web_link, LAYOUT_FRAGMENTKIOKSWEBLINK);
    layoutIds.put(LayoutIds.fragment_kiosk_player, LAYOUT_FRAGMENTKIOSKPLAYER);
    layoutIds.put(LayoutIds.fragment_kiosk_session, LAYOUT_FRAGMENTKIOSKSESSION);
    layoutIds.put(LayoutIds.fragment_rest, LAYOUT_FRAGMENTREST);
    layoutIds.put(LayoutIds.fragment_split_screen, LAYOUT_FRAGMENTSPLITSCREEN);
    layoutIds.put(LayoutIds.splash_activity, LAYOUT_SPLASHACTIVITY);
    layoutIds.put(LayoutIds.troubleshooting_bottom_lay, LAYOUT_TROUBLESHOOTINGBOTTOMLAY);
    layoutIds.put(LayoutIds.troubleshooting_checking_lay, LAYOUT_TROUBLESHOOTINGCHECKINGLAY);
    layoutIds.put(LayoutIds.troubleshooting_info1_lay, LAYOUT_TROUBLESHOOTINGINFO1LAY);
    layoutIds.put(LayoutIds.troubleshooting_info2_lay, LAYOUT_TROUBLESHOOTINGINFO2LAY);
    layoutIds.put(LayoutIds.troubleshooting_network_info_lay, LAYOUT_TROUBLESHOOTINGNETWORKINFOLAY);
    layoutIds.put(LayoutIds.troubleshooting_report_lay, LAYOUT_TROUBLESHOOTINGREPORTLAY);
    layoutIds.put(LayoutIds.troubleshooting_top_lay, LAYOUT_TROUBLESHOOTINGTOPLAY);
    // The last three entries map to keys 42, 43 and 44, whose cases build classes from
    // app.databinding.
    layoutIds.put(LayoutIds.fragment_main_video, LAYOUT_FRAGMENTMAINVIDEO);
    layoutIds.put(LayoutIds.clock_overlay, LAYOUT_CLOCKOVERLAY);
    layoutIds.put(LayoutIds.countdown_dialog, LAYOUT_COUNTDOWNDIALOG);
  }

  /**
   * The list holds one entry, the mapper from androidx.databinding.library.baseAdapters, so the
   * runtime consults it as well as this one.
   */
  @Override
  public List collectDependencies() {
    ArrayList result = new ArrayList(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Example: LayoutIds.dialog_message gives key 13; an id from another module gives 0, skips the
    // whole block and returns null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is checked for null before the switch, so any mapped layout whose root has no tag
      // fails with a RuntimeException.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact string layout/<name>_0; any other tag throws
      // IllegalArgumentException naming the layout and the tag received. For instance a
      // dialog_unlock root tagged "layout/dialog_unlock_0" yields a DialogUnlockBindingImpl.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMAIN: {
          // equals is called on the literal, so a tag that is not a String simply fails the match
          // and reaches the throw.
          if("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTENTERRORLAY: {
          if("layout/content_error_lay_0".equals(tag)) {
            return new ContentErrorLayBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for content_error_lay is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTENTPAIRCODE: {
          // Key 3 with tag "layout/content_pair_code_0" builds MainContentBindingImpl.
          if("layout/content_pair_code_0".equals(tag)) {
            return new MainContentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for content_pair_code is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTENTPAIRCODEPAIRED: {
          // Key 4 with tag "layout/content_pair_code_paired_0" builds MainTextBindingImpl.
          if("layout/content_pair_code_paired_0".equals(tag)) {
            return new MainTextBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for content_pair_code_paired is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTENTQRCODE: {
          if("layout/content_qr_code_0".equals(tag)) {
            return new ContentQrCodeBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for content_qr_code is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGAUTOUPDATE: {
          if("layout/dialog_auto_update_0".equals(tag)) {
            return new DialogAutoUpdateBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_auto_update is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGAUTOUPDATEINTERVAL: {
          if("layout/dialog_auto_update_interval_0".equals(tag)) {
            return new DialogAutoUpdateIntervalBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_auto_update_interval is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCACHELIMIT: {
          if("layout/dialog_cache_limit_0".equals(tag)) {
            return new DialogCacheLimitBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_cache_limit is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCONFIRMATION: {
          if("layout/dialog_confirmation_0".equals(tag)) {
            return new DialogConfirmationBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_confirmation is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGINTERVALSETUP: {
          if("layout/dialog_interval_setup_0".equals(tag)) {
            return new DialogIntervalSetupBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_interval_setup is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGKEEPONTOPTIMEOUT: {
          if("layout/dialog_keep_on_top_timeout_0".equals(tag)) {
            return new DialogKeepOnTopTimeoutBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_keep_on_top_timeout is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGMASTERPASSWORD: {
          // Key 12 with tag "layout/dialog_master_password_0" builds
          // DialogMasterPasswordBindingImpl.
          if("layout/dialog_master_password_0".equals(tag)) {
            return new DialogMasterPasswordBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_master_password is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGMESSAGE: {
          if("layout/dialog_message_0".equals(tag)) {
            return new DialogMessageBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_message is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGORIENTATION: {
          if("layout/dialog_orientation_0".equals(tag)) {
            return new DialogOrientationBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_orientation is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGRS232: {
          // Key 15 with tag "layout/dialog_rs232_0" builds DialogRs232BindingImpl.
          if("layout/dialog_rs232_0".equals(tag)) {
            return new DialogRs232BindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_rs232 is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSERVERURL: {
          if("layout/dialog_server_url_0".equals(tag)) {
            return new DialogServerUrlBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_server_url is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSOUNDPRIORITY: {
          if("layout/dialog_sound_priority_0".equals(tag)) {
            return new DialogSoundPriorityBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_sound_priority is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSTORAGE: {
          if("layout/dialog_storage_0".equals(tag)) {
            return new DialogStorageBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_storage is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSYNCPLAYTIME: {
          if("layout/dialog_sync_play_time_0".equals(tag)) {
            return new DialogSyncPlayTimeBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_sync_play_time is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGTROUBLESHOOTING: {
          if("layout/dialog_troubleshooting_0".equals(tag)) {
            return new DialogTroubleshootingBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_troubleshooting is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGTUTORIAL: {
          if("layout/dialog_tutorial_0".equals(tag)) {
            return new DialogTutorialBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_tutorial is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGUNLOCK: {
          if("layout/dialog_unlock_0".equals(tag)) {
            return new DialogUnlockBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_unlock is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGVIDEOPLAYERSETTING: {
          if("layout/dialog_video_player_setting_0".equals(tag)) {
            return new DialogVideoPlayerSettingBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_video_player_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGWEBENGINE: {
          if("layout/dialog_web_engine_0".equals(tag)) {
            return new DialogWebEngineBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_web_engine is invalid. Received: " + tag);
        }
        case  LAYOUT_DOWNLOADINGSTATUSLAY: {
          if("layout/downloading_status_lay_0".equals(tag)) {
            return new DownloadingStatusLayBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for downloading_status_lay is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDISPLAY: {
          if("layout/fragment_display_0".equals(tag)) {
            return new FragmentDisplayBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_display is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDISPLAYSTANDALONE: {
          if("layout/fragment_display_standalone_0".equals(tag)) {
            return new FragmentDisplayStandaloneBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_display_standalone is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTINACTIVE: {
          if("layout/fragment_inactive_0".equals(tag)) {
            return new FragmentInactiveBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_inactive is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTKIOKSWEBLINK: {
          // Key 29 with tag "layout/fragment_kioks_web_link_0" builds SimpleFrameBindingImpl.
          if("layout/fragment_kioks_web_link_0".equals(tag)) {
            return new SimpleFrameBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_kioks_web_link is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTKIOSKPLAYER: {
          // Key 30 with tag "layout/fragment_kiosk_player_0" builds KioskPlayerBindingImpl.
          if("layout/fragment_kiosk_player_0".equals(tag)) {
            return new KioskPlayerBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_kiosk_player is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTKIOSKSESSION: {
          if("layout/fragment_kiosk_session_0".equals(tag)) {
            return new FragmentKioskSessionBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_kiosk_session is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREST: {
          if("layout/fragment_rest_0".equals(tag)) {
            return new FragmentRestBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_rest is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSPLITSCREEN: {
          if("layout/fragment_split_screen_0".equals(tag)) {
            return new FragmentSplitScreenBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_split_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_SPLASHACTIVITY: {
          // Key 34 with tag "layout/splash_activity_0" builds SplashActivityBindingImpl.
          if("layout/splash_activity_0".equals(tag)) {
            return new SplashActivityBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for splash_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_TROUBLESHOOTINGBOTTOMLAY: {
          if("layout/troubleshooting_bottom_lay_0".equals(tag)) {
            return new TroubleshootingBottomLayBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for troubleshooting_bottom_lay is invalid. Received: " + tag);
        }
        case  LAYOUT_TROUBLESHOOTINGCHECKINGLAY: {
          if("layout/troubleshooting_checking_lay_0".equals(tag)) {
            return new TroubleshootingCheckingLayBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for troubleshooting_checking_lay is invalid. Received: " + tag);
        }
        case  LAYOUT_TROUBLESHOOTINGINFO1LAY: {
          if("layout/troubleshooting_info1_lay_0".equals(tag)) {
            return new TroubleshootingInfo1LayBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for troubleshooting_info1_lay is invalid. Received: " + tag);
        }
        case  LAYOUT_TROUBLESHOOTINGINFO2LAY: {
          if("layout/troubleshooting_info2_lay_0".equals(tag)) {
            return new TroubleshootingInfo2LayBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for troubleshooting_info2_lay is invalid. Received: " + tag);
        }
        case  LAYOUT_TROUBLESHOOTINGNETWORKINFOLAY: {
          if("layout/troubleshooting_network_info_lay_0".equals(tag)) {
            return new TroubleshootingNetworkInfoLayBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for troubleshooting_network_info_lay is invalid. Received: " + tag);
        }
        case  LAYOUT_TROUBLESHOOTINGREPORTLAY: {
          if("layout/troubleshooting_report_lay_0".equals(tag)) {
            return new TroubleshootingReportLayBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for troubleshooting_report_lay is invalid. Received: " + tag);
        }
        case  LAYOUT_TROUBLESHOOTINGTOPLAY: {
          if("layout/troubleshooting_top_lay_0".equals(tag)) {
            return new TroubleshootingTopLayBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for troubleshooting_top_lay is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMAINVIDEO: {
          // Key 42 with tag "layout/fragment_main_video_0" builds FragmentMainVideoBindingImpl.
          if("layout/fragment_main_video_0".equals(tag)) {
            return new FragmentMainVideoBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_main_video is invalid. Received: " + tag);
        }
        case  LAYOUT_CLOCKOVERLAY: {
          if("layout/clock_overlay_0".equals(tag)) {
            return new ClockOverlayBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for clock_overlay is invalid. Received: " + tag);
        }
        case  LAYOUT_COUNTDOWNDIALOG: {
          // Key 44 with tag "layout/countdown_dialog_0" builds CountdownDialogBindingImpl.
          if("layout/countdown_dialog_0".equals(tag)) {
            return new CountdownDialogBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for countdown_dialog is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id had no local key; each mapped key either returns a binding
    // or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so after the tag check every mapped layout also returns null
      // here; bindings are built only by the single-view overload above.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the value that stands for no layout.
    if (tag == null) {
      return 0;
    }
    // Example: "layout/clock_overlay_0" returns LayoutIds.clock_overlay, while
    // "layout/clock_overlay" without the _0 suffix is not a key and returns 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check comes before unboxing, so an unknown tag gives 0 instead of a
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id that was never put, so only the five ids below give a
    // name.
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * The table is built when this nested class is first used, on the first convertBrIdToString
   * call, not when the mapper loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      // Each binding variable id maps to its name; _all is the id covering every variable.
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.activity, "activity");
      sKeys.put(BR.errorMessage, "errorMessage");
      sKeys.put(BR.errorObject, "errorObject");
      sKeys.put(BR.viewModel, "viewModel");
    }
  }

  /**
   * Built on the first getLayoutId call; holds one entry per layout, 44 in all, and the 42 is only
   * a starting size.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(42);

    static {
      // Each string must match the literal tested in that layout's getDataBinder case, or tags
      // this method accepts would be rejected there.
      sKeys.put("layout/activity_main_0", LayoutIds.activity_main);
      sKeys.put("layout/content_error_lay_0", LayoutIds.content_error_lay);
      sKeys.put("layout/content_pair_code_0", LayoutIds.content_pair_code);
      sKeys.put("layout/content_pair_code_paired_0", LayoutIds.content_pair_code_paired);
      sKeys.put("layout/content_qr_code_0", LayoutIds.content_qr_code);
      sKeys.put("layout/dialog_auto_update_0", LayoutIds.dialog_auto_update);
      sKeys.put("layout/dialog_auto_update_interval_0", LayoutIds.dialog_auto_update_interval);
      sKeys.put("layout/dialog_cache_limit_0", LayoutIds.dialog_cache_limit);
      sKeys.put("layout/dialog_confirmation_0", LayoutIds.dialog_confirmation);
      sKeys.put("layout/dialog_interval_setup_0", LayoutIds.dialog_interval_setup);
      sKeys.put("layout/dialog_keep_on_top_timeout_0", LayoutIds.dialog_keep_on_top_timeout);
      sKeys.put("layout/dialog_master_password_0", LayoutIds.dialog_master_password);
      sKeys.put("layout/dialog_message_0", LayoutIds.dialog_message);
      sKeys.put("layout/dialog_orientation_0", LayoutIds.dialog_orientation);
      sKeys.put("layout/dialog_rs232_0", LayoutIds.dialog_rs232);
      sKeys.put("layout/dialog_server_url_0", LayoutIds.dialog_server_url);
      sKeys.put("layout/dialog_sound_priority_0", LayoutIds.dialog_sound_priority);
      sKeys.put("layout/dialog_storage_0", LayoutIds.dialog_storage);
      sKeys.put("layout/dialog_sync_play_time_0", LayoutIds.dialog_sync_play_time);
      sKeys.put("layout/dialog_troubleshooting_0", LayoutIds.dialog_troubleshooting);
      sKeys.put("layout/dialog_tutorial_0", LayoutIds.dialog_tutorial);
      sKeys.put("layout/dialog_unlock_0", LayoutIds.dialog_unlock);
      sKeys.put("layout/dialog_video_player_setting_0", LayoutIds.dialog_video_player_setting);
      sKeys.put("layout/dialog_web_engine_0", LayoutIds.dialog_web_engine);
      sKeys.put("layout/downloading_status_lay_0", LayoutIds.downloading_status_lay);
      sKeys.put("layout/fragment_display_0", LayoutIds.fragment_display);
      sKeys.put("layout/fragment_display_standalone_0", LayoutIds.fragment_display_standalone);
      sKeys.put("layout/fragment_inactive_0", LayoutIds.fragment_inactive);
      sKeys.put("layout/fragment_kioks_web_link_0", LayoutIds.fragment_kioks_web_link);
      sKeys.put("layout/fragment_kiosk_player_0", LayoutIds.fragment_kiosk_player);
      sKeys.put("layout/fragment_kiosk_session_0", LayoutIds.fragment_kiosk_session);
      sKeys.put("layout/fragment_rest_0", LayoutIds.fragment_rest);
      sKeys.put("layout/fragment_split_screen_0", LayoutIds.fragment_split_screen);
      sKeys.put("layout/splash_activity_0", LayoutIds.splash_activity);
      // Entry order does not matter in a HashMap; countdown_dialog sits here but is looked up only
      // by its tag.
      sKeys.put("layout/countdown_dialog_0", LayoutIds.countdown_dialog);
      sKeys.put("layout/troubleshooting_bottom_lay_0", LayoutIds.troubleshooting_bottom_lay);
      sKeys.put("layout/troubleshooting_checking_lay_0", LayoutIds.troubleshooting_checking_lay);
      sKeys.put("layout/troubleshooting_info1_lay_0", LayoutIds.troubleshooting_info1_lay);
      sKeys.put("layout/troubleshooting_info2_lay_0", LayoutIds.troubleshooting_info2_lay);
      sKeys.put("layout/troubleshooting_network_info_lay_0", LayoutIds.troubleshooting_network_info_lay);
      sKeys.put("layout/troubleshooting_report_lay_0", LayoutIds.troubleshooting_report_lay);
      sKeys.put("layout/troubleshooting_top_lay_0", LayoutIds.troubleshooting_top_lay);
      sKeys.put("layout/fragment_main_video_0", LayoutIds.fragment_main_video);
      // The final entry; after it every layout in layoutIds also has a tag here.
      sKeys.put("layout/clock_overlay_0", LayoutIds.clock_overlay);
    }
  }
}
