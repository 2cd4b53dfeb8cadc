/*
 * Builds a support mail from the contact screen. Tapping the button records an analytics event and
 * writes every stored error log as formatted text into a single-entry zip in the "atscan" folder
 * that getDir provides on external storage. It then starts an ACTION_SEND intent with the zip
 * attached and a body listing app name, version, OS release, device model and the text size. If
 * the database returns null for the log list, nothing after the analytics event runs.
 */
package jp.co.belsatia.at.atscanlite.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.model.ErrorLogData;
import jp.co.belsatia.at.atscanlite.utils.GoogleAnalyticsUtils;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;

/**
 * お問合せ画面用のフラグメント
 */
public class SettingContactFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // レイアウトを作成
        final View v = inflater.inflate(R.layout.fragment_setting_contact, container, false);

        // ボタンのイベント
        final View button = v.findViewById(R.id.fragment_setting_contact_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // analytics：ログ送信
                GoogleAnalyticsUtils.sendEvent(
                        getActivity(),
                        getString(R.string.ga_event_category_function),
                        getString(R.string.ga_event_action_log_send),
                        getString(R.string.ga_event_label_log_send),
                        null
                );

                // エラーログを全部取得する
                final DatabaseManager dbMgr = DatabaseManager.getInstance(getActivity());
                final ArrayList<ErrorLogData> errorLogList = dbMgr.getErrorLogList();

                // A null list skips the zip and the mail entirely, while an empty list still
                // produces a zip holding only the start and end text.
                if (errorLogList != null) {
                    // zipの中身（テキスト）を作成する
                    final StringBuffer zipTextBuffer = new StringBuffer();
                    zipTextBuffer.append(getString(R.string.set_contact_zip_start));
                    for (final ErrorLogData errorLogData : errorLogList) {
                        // The pattern gives year/month/day and 24-hour time with seconds, in the
                        // default locale and time zone.
                        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        // Each log adds four entries, for date, class name, message and exception,
                        // each through its own resource format string.
                        zipTextBuffer.append(getActivity().getString(R.string.set_contact_date_format, sdf.format(errorLogData.createDate)));
                        zipTextBuffer.append(getActivity().getString(R.string.set_contact_classname_format, errorLogData.className));
                        zipTextBuffer.append(getActivity().getString(R.string.set_contact_message_format, errorLogData.message));
                        zipTextBuffer.append(getActivity().getString(R.string.set_contact_exception_format, errorLogData.exception));
                    }
                    zipTextBuffer.append(getString(R.string.set_contact_zip_end));
                    // The size is the uncompressed text length in default-charset bytes, reported
                    // in the mail body, not the size of the zip file.
                    final int zipTextSize = zipTextBuffer.toString().getBytes().length;

                    // zip作成（削除→作成）
                    final File file = new File(getDir() + "/" + getActivity().getString(R.string.set_contact_zip_name));
                    if (file.exists()) {
                        // Deleting first means each send holds only the logs read just now.
                        file.delete();
                    }
                    try {
                        final ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file));
                        final ZipEntry ze = new ZipEntry(getActivity().getString(R.string.set_contact_zip_text_name));
                        zos.putNextEntry(ze);
                        // It writes the same default-charset bytes that zipTextSize measured.
                        zos.write(zipTextBuffer.toString().getBytes(), 0, zipTextBuffer.toString().getBytes().length);
                        zos.closeEntry();
                        zos.close();

                    } catch (final Throwable th) {
                        // A failure is only logged; the intent below is still built and attaches
                        // the same file Uri.
                        LogUtils.d(getActivity(), SettingContactFragment.class, "zip create error : " + th.toString());
                    }

                    // 本文作成開始
                    final StringBuffer mailDetailBuffer = new StringBuffer();

                    // バージョン取得
                    String versionCode = "";
                    // Both stay empty strings if the package lookup fails, so the body still
                    // renders with blank version fields.
                    String versionName = "";
                    try {
                        PackageManager pm = getActivity().getPackageManager();
                        PackageInfo info = pm.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
                        versionName = info.versionName;
                        // Concatenating with "" turns the int versionCode into a string for the
                        // format argument.
                        versionCode = "" + info.versionCode;
                    } catch (final Exception e) {
                        LogUtils.d(getActivity(), SettingContactFragment.class, "get version error : " + e.toString());
                    }

                    // @formatter:off
	                  mailDetailBuffer.append(getActivity().getString(R.string.set_contact_mail_detail_header));
	                  mailDetailBuffer.append(getActivity().getString(R.string.set_contact_mail_detail_input_info));
	                  mailDetailBuffer.append(getActivity().getString(R.string.set_contact_mail_detail_name));
	                  mailDetailBuffer.append(getActivity().getString(R.string.set_contact_mail_detail_comment));
	                  mailDetailBuffer.append(getActivity().getString(R.string.set_contact_mail_detail_app_info));
	                  mailDetailBuffer.append(getActivity().getString(R.string.set_contact_mail_detail_appname, getActivity().getString(R.string.app_name)));
	                  mailDetailBuffer.append(getActivity().getString(R.string.set_contact_mail_detail_version));
	                  mailDetailBuffer.append(getActivity().getString(R.string.set_contact_mail_detail_version_name, versionName));
	                  mailDetailBuffer.append(getActivity().getString(R.string.set_contact_mail_detail_version_code, versionCode));
	                  mailDetailBuffer.append(getActivity().getString(R.string.set_contact_mail_detail_os_version, Build.VERSION.RELEASE));
	                  mailDetailBuffer.append(getActivity().getString(R.string.set_contact_mail_detail_model, Build.MODEL));
	                  // The size argument is the byte count computed before zipping.
	                  mailDetailBuffer.append(getActivity().getString(R.string.set_contact_mail_detail_size, "" + zipTextSize));
	                  // @formatter:on

                    final Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    // EXTRA_EMAIL takes an array of recipients, here a single address from
                    // resources.
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{getActivity().getResources().getString(R.string.send_adress)});
                    i.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(R.string.set_contact_mail_title));
                    i.putExtra(Intent.EXTRA_TEXT, mailDetailBuffer.toString());
                    i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    // The text/plain type describes the body, and the attachment travels
                    // separately through EXTRA_STREAM.
                    i.setType("text/plain");
                    startActivity(i);
                }
            }
        });

        // 終了
        return v;
    }

    /**
     * Returns the external storage root plus "/atscan", creating the folder when it is missing;
     * mkdir creates only that last level, so the storage root must already exist.
     */
    public String getDir() {
        final String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "atscan";
        final File file = new File(dir);
        if (!file.exists()) {
            file.mkdir();
        }
        return dir;
    }

}
