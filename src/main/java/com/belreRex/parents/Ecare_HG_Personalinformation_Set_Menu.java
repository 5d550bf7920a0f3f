/*
 * Settings screen that shows the app version and offers feedback, an about page, logout and a
 * manual update check. onCreate reads the version name and the stored user, then initView wires
 * each row to its action. Logout runs only after the confirmation dialog: it removes the cached
 * files, drops both local tables and opens the login screen in a fresh task. The update check
 * registers a listener on the shared Umeng agent, and onDestroy removes it again.
 */
package com.belreRex.parents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import factory.CitySqliteCRUD;
import factory.UserClass;
import factory.serveSqliteCRUD;

import java.io.File;

public class Ecare_HG_Personalinformation_Set_Menu extends Activity {
    LinearLayout btn_complaints_suggestions, btn_about;
    UserClass userClass;
    String versionName;
    TextView version_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // Remove Title bar
        setContentView(R.layout.activity_ecare_hg_personal_center_set_menu);
        serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(getApplicationContext());
        userClass = sqliteCRUD.query();
        // If the package lookup fails, the exception is only printed and versionName stays null.
        try {
            versionName = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
    }

    private void initView() {
        version_text = (TextView) findViewById(R.id.version_text);
        // The label gets a "V" prefix, so a versionName of 1.2 shows as V1.2.
        version_text.setText("V" + versionName);
        btn_complaints_suggestions = (LinearLayout) findViewById(R.id.btn_complaints_suggestions);
        btn_complaints_suggestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplication(), Ecaer_HG_OpinionFBActivity.class);
                startActivity(intent);
            }
        });
        btn_about = (LinearLayout) findViewById(R.id.btn_about);
        btn_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Ecare_HG_Personalinformation_Set_Menu.this, E_care_HG_WebActivity.class);
                intent.putExtra("title", "关于我们");
                intent.putExtra("isLoad", true);
                // The about page is a path appended to the shared base URL from resources and is
                // shown in the in-app web view.
                intent.putExtra("url", getResources().getString(R.string.share_url)+"mobile/procotol/aboutus.html");
                startActivity(intent);
            }
        });
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new IDialog(Ecare_HG_Personalinformation_Set_Menu.this).builder()
                        .setTitle("提示").setMsg("确定要退出账号吗？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Steps run in order: delete the cached head-image files, drop the
                                // city table, drop the serve table, then go to login.
                                serveSqliteCRUD sqliteCRUD = new serveSqliteCRUD(getApplicationContext());
                                delet();
                                CitySqliteCRUD citySqliteCRUD = new CitySqliteCRUD(getApplication());
                                citySqliteCRUD.droptable();
                                sqliteCRUD.droptable();
                                Intent intent = new Intent(Ecare_HG_Personalinformation_Set_Menu.this, Ecare_HG_Login.class);
                                // NEW_TASK together with CLEAR_TASK empties the existing back
                                // stack, so Back from the login screen cannot return to any
                                // logged-in screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);

                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();

            }
        });

        findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {//更新检测
            @Override
            public void onClick(View v) {
                // The listener is set on the static agent, so it replaces any earlier one and is
                // later removed in onDestroy.
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                        // Status values other than the four handled here produce no feedback.
                        switch (updateStatus) {
                            case UpdateStatus.Yes: // has update
                                UmengUpdateAgent.showUpdateDialog(Ecare_HG_Personalinformation_Set_Menu.this, updateInfo);
                                break;
                            case UpdateStatus.No: // has no update
                                Toast.makeText(Ecare_HG_Personalinformation_Set_Menu.this, "恭喜您，现在使用的是最新版本", Toast.LENGTH_SHORT).show();
                                break;
                            case UpdateStatus.NoneWifi: // none wifi
                                Toast.makeText(Ecare_HG_Personalinformation_Set_Menu.this, "请连接wifi再检查更新", Toast.LENGTH_SHORT).show();
                                break;
                            case UpdateStatus.Timeout: // time out
                                Toast.makeText(Ecare_HG_Personalinformation_Set_Menu.this, "超时", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
                // forceUpdate starts the check, and the result arrives through the listener set
                // above.
                UmengUpdateAgent.forceUpdate(Ecare_HG_Personalinformation_Set_Menu.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The static agent would otherwise keep a reference to this destroyed activity through the
        // listener.
        UmengUpdateAgent.setUpdateListener(null);
        super.onDestroy();
    }

    /**
     * Empties the E_head folder on external storage. Any exception is caught and dropped, so
     * logout continues even if deletion fails.
     */
    public void delet() {
        try {
            String ERurlpath = Environment.getExternalStorageDirectory() + "/E_head/";
            File file = new File(ERurlpath);
            if (file.exists()) {
                deleteAllFiles(file);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Recursively deletes everything under root but leaves root itself in place. The result is
     * true once any subdirectory has been visited, whether or not its delete succeeded. A plain
     * file yields false.
     */
    private Boolean deleteAllFiles(File root) {
        Boolean flag = false;
        // listFiles returns null for a plain file or an unreadable path, which ends the recursion.
        File files[] = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) { // 判断是否为文件夹
                    // A directory's contents are removed first because File.delete fails on a
                    // non-empty directory.
                    deleteAllFiles(f);
                    try {
                        f.delete();
                        flag = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (f.exists()) { // 判断是否存在
                        // Recursing into a plain file does nothing, since its listFiles is null,
                        // and the file is then deleted.
                        deleteAllFiles(f);
                        try {
                            f.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return flag;
    }
}
