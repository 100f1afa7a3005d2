/*
 * Lets the user edit one device parameter that arrives by intent, and hands the edited value back
 * as the activity result. onCreate reads a title, an optional rule key and a parameter of the form
 * "TYPE,arg,arg|value", splits it, and for the type sets the EditText's text, keyboard, length
 * filter or byte-limit watcher, keeping the bounds in fields. The watcher keeps
 * m_bIsReachMaxStrLen in step with the text. The save button's listener checks that flag and the
 * type's format rules, then packs the value into ACTION_EDIT and ACTION_SAVE and finishes with
 * RESULT_OK; back finishes with RESULT_CANCELED. m_strType and m_arrayPara, set in onCreate, are
 * read again by the click handler.
 */
package com.miledor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.android.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.StringUtil;
import com.tech.util.ViewUtil;
import com.util.UiUtil;

import java.io.UnsupportedEncodingException;

public class MaEditParaActivity extends MaBaseActivity {
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
    /**主控端与设备端  启动公共标题活动， 键值 */
    public static String ACTION_TITLE = "TITLE";
    /**主控端与设备端  启动参数编辑活动， 启动时键值 */
    public static String ACTION_EDIT = "PARA";
    /**主控端与设备端  启动参数编辑活动， 返回时键值*/
    public static String ACTION_SAVE = "PARA_SAVE";
    /**主控端与设备端 特殊情况, 可设置不同的规则  参数特殊说明， 键值  */
    public static String ACTION_PARA = "PARA_PARA";
    /**主控端与设备端 特殊情况, 只用于修改 密码设置 规则的参数 */
    public static String PARA_PWD_LIMIT = "PARA_PWD_LIMIT";
    private Button m_btnSave;
    private EditText m_etPara;
    /**
     * Type code, the first comma-separated field of the header, e.g. "STR" from "STR,20|abc". It
     * chooses both the editor setup in onCreate and the validation and output format on save.
     */
    private String m_strType;

    /**
     * Holds two entries once a parameter is given: [0] the header such as "NUM,1,6", and [1] the
     * value text, or "" when the value is absent. The header is echoed unchanged as the prefix of
     * most results.
     */
    private String[] m_arrayPara;
    /**
     * Rule key from ACTION_PARA. Only PARA_PWD_LIMIT changes behaviour; any other non-null value
     * just logs.
     */
    private String m_strPara;
    /**
     * True while the watcher's last check found the text over m_s32MaxStrByteLen UTF-8 bytes.
     * While true, the save button only shows a toast and the activity stays open.
     */
    private boolean m_bIsReachMaxStrLen;
    /**
     * Made visible by setTextChangedListener, which also writes the byte limit into m_tvTips.
     */
    private LinearLayout m_layoutTips;
    private TextView m_tvTips;
    /** 数字模式 最大存储字符长度*/
    private int m_s32MaxNumLen;
    /** 数字模式 最小存储字符长度*/
    private int m_s32MinNumLen;
    /** 数字模式 最小存储数值大小*/
    private int m_s32MinNum;
    /** 数字模式 最大存储数值大小*/
    private int m_s32MaxNum;
    /** 字符串模式下 最大存储字节长度*/
    private int m_s32MaxStrByteLen;

    /***********************************************************
     * @Override function
     ***********************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 透明状态栏
        setContentView(R.layout.activity_ma_edit_para);
        this.changeToSave();
        /**参数初始化**/
        m_layoutTips = (LinearLayout) findViewById(R.id.layout_tips);
        m_tvTips = (TextView) findViewById(R.id.tv_tips);
        ViewUtil.setViewListenerEx(this, R.id.btn_back, m_onClickListener);
        m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_menu, m_onClickListener);
        m_etPara = (EditText) findViewById(R.id.edt_content);
        TextView titile = (TextView) findViewById(R.id.tv_title_public);
        /*** 格式化控件 ***/
        m_btnSave.setBackgroundDrawable(null);
        m_btnSave.setTextSize(16);
        /*********初始化数值*******/
        Intent rcvIntent = this.getIntent();
        titile.setText(rcvIntent.getStringExtra(ACTION_TITLE));
        String strPara = rcvIntent.getStringExtra(ACTION_EDIT);
        m_strPara = rcvIntent.getStringExtra(ACTION_PARA); // 读取参数说明
        if (null != m_strPara) {
            // 输入数字
            if (m_strPara.equals(PARA_PWD_LIMIT) ) {
                LogUtil.d("PARA_PWD_LIMIT");
                // For PARA_PWD_LIMIT the field becomes a masked numeric entry of at most six
                // digits. Because this runs 500 ms later, after onCreate has returned, its input
                // type and filter replace whatever the type branch below chose.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        m_etPara.setFocusable(true);
                        m_etPara.setFocusableInTouchMode(true);
                        m_etPara.requestFocus();
                        m_etPara.findFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(MaEditParaActivity.this.INPUT_METHOD_SERVICE);
                        // 强制弹出软键盘
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        // 输入数字
                        m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER);
                        // setFilters replaces the whole filter array, so any LengthFilter set
                        // earlier by the IPA or NUM branch is dropped.
                        m_etPara.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                        // 隐藏密码
                        m_etPara.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                }, 500);
            } else {
                LogUtil.d("PARA other");
            }
        } else {
            // Without a rule key the field still gets focus and the keyboard after 500 ms, but it
            // keeps the input settings the type branch chose.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    m_etPara.setFocusable(true);
                    m_etPara.setFocusableInTouchMode(true);
                    m_etPara.requestFocus();
                    m_etPara.findFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(MaEditParaActivity.this.INPUT_METHOD_SERVICE);
                    // 强制弹出软键盘
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 500);

        }
        // With no ACTION_EDIT extra nothing is parsed, the field starts empty, and m_strType and
        // m_arrayPara stay unset.
        if (strPara != null) {
            m_bIsReachMaxStrLen = false;
            m_arrayPara = new String[2];
            // Splits the header from the value at '|', e.g. "STR,20|abc" gives ["STR,20","abc"].
            // String.split drops trailing empty strings, so "STR,20|" yields one piece and the
            // value becomes "". Pieces after a second '|' are ignored.
            String []arrayStrTemp = strPara.split("\\|");
            if( arrayStrTemp.length == 1 ) {
                m_arrayPara[0] = arrayStrTemp[0];
                m_arrayPara[1] = "";
            } else {
                m_arrayPara[0] = arrayStrTemp[0];
                m_arrayPara[1] = arrayStrTemp[1];
            }
            if (m_arrayPara.length == 2) {
                // Header fields: [0] is the type, then up to two numbers whose meaning depends on
                // the type: a byte limit, a length range or a value range.
                String []arrayType = m_arrayPara[0].split(",");
                m_strType = arrayType[0];
                // MAC values arrive dot-separated. e.g. "00.1A.2B.3C.4D.5E" splits into six parts
                // and is shown as "00-1A-2B-3C-4D-5E"; any other part count leaves the raw value
                // in the field.
                if (m_strType.equals("MAC")) {
                    m_etPara.setText(m_arrayPara[1]);
                    int s32MaxStrLen = 0;
                    if( arrayType[1] != null ) {
                        try {
                            s32MaxStrLen = Integer.parseInt(arrayType[1]);
                        } catch (NumberFormatException e) {
                            s32MaxStrLen = 0;
                        }
                        // The watcher is attached before the dash-form setText below, so that
                        // replacement text is checked against the byte limit straight away.
                        setTextChangedListener(s32MaxStrLen);
                    }
                    String []arrayMAC = m_arrayPara[1].split("\\.");
                    if( arrayMAC.length == 6) {
                        m_etPara.setText(arrayMAC[0] + "-" + arrayMAC[1] + "-" + arrayMAC[2]+ "-" + arrayMAC[3]
                        + "-" + arrayMAC[4]+ "-" + arrayMAC[5]);
                    }
                }else if (m_strType.equals("IPA")) {
                    m_etPara.setText(m_arrayPara[1]);
                    // 添加ip只能输入数字
                    m_etPara.setInputType(InputType.TYPE_CLASS_PHONE);
                    int s32MaxStrLen = 0;
                    if( arrayType[1] != null ) {
                        try {
                            s32MaxStrLen = Integer.parseInt(arrayType[1]);
                        } catch (NumberFormatException e) {
                            s32MaxStrLen = 0;
                        }
                        if( s32MaxStrLen > 0 ) {
                            m_etPara.setFilters(new InputFilter[]{new InputFilter.LengthFilter(s32MaxStrLen)});
                        }
                    }
                } else if (m_strType.equals("PWD")) {
                    m_etPara.setText(m_arrayPara[1]);
                    // Masked text entry. The header number is a UTF-8 byte limit checked by the
                    // watcher, not a hard cap on typing, and the initial text is not checked until
                    // the user edits it.
                    m_etPara.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    int s32MaxStrLen = 0;
                    if( arrayType[1] != null ) {
                        try {
                            s32MaxStrLen = Integer.parseInt(arrayType[1]);
                        } catch (NumberFormatException e) {
                            s32MaxStrLen = 0;
                        }
                        setTextChangedListener(s32MaxStrLen);
                    }
                }else if (m_strType.equals("NUM")) {
                    m_etPara.setText(m_arrayPara[1]);
                    m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // The length range is read only when the header has exactly three fields, e.g.
                    // "NUM,4,8"; otherwise both bounds stay 0 and no filter is set. An unparsable
                    // bound also falls back to 0.
                    if( arrayType.length == 3 ) {
                        try {
                            m_s32MinNumLen= Integer.parseInt(arrayType[1]);
                        } catch (NumberFormatException e) {
                            m_s32MinNumLen = 0;
                        }
                        try {
                            m_s32MaxNumLen= Integer.parseInt(arrayType[2]);
                        } catch (NumberFormatException e) {
                            m_s32MaxNumLen = 0;
                        }
                        if( m_s32MaxNumLen > 0 ) {
                            // The maximum length also caps typing through LengthFilter, on top of
                            // the range check made at save.
                            m_etPara.setFilters(new InputFilter[]{new InputFilter.LengthFilter(m_s32MaxNumLen)});
                        }
                    }
                }else if (m_strType.equals("STR")) {
                    m_etPara.setText(m_arrayPara[1]);
                    int s32MaxStrLen = 0;
                    if( arrayType[1] != null ) {
                        try {
                            s32MaxStrLen = Integer.parseInt(arrayType[1]);
                        } catch (NumberFormatException e) {
                            s32MaxStrLen = 0;
                        }
                        setTextChangedListener(s32MaxStrLen);
                    }
                }else if (m_strType.equals("GBA")) {
                    // GBA and UTF values arrive as hex text. StringUtil converts it with the named
                    // charset before display, and the click handler converts the edited text back
                    // with the same charset.
                    String decodeStr = StringUtil.HexStringToFormatCode(m_arrayPara[1], "GBK");
                    m_etPara.setText(decodeStr);
                    int s32MaxStrLen = 0;
                    if( arrayType[1] != null ) {
                        try {
                            s32MaxStrLen = Integer.parseInt(arrayType[1]);
                        } catch (NumberFormatException e) {
                            s32MaxStrLen = 0;
                        }
                        setTextChangedListener(s32MaxStrLen);
                    }
                }else if (m_strType.equals("UTF")) {
                    String decodeStr = StringUtil.HexStringToFormatCode(m_arrayPara[1], "UTF-8");
                    m_etPara.setText(decodeStr);
                    int s32MaxStrLen = 0;
                    if( arrayType[1] != null ) {
                        try {
                            s32MaxStrLen = Integer.parseInt(arrayType[1]);
                        } catch (NumberFormatException e) {
                            s32MaxStrLen = 0;
                        }
                        setTextChangedListener(s32MaxStrLen);
                    }
                }else if (m_strType.equals("S32")) {
                    m_etPara.setText(m_arrayPara[1]);
                    m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Value range, e.g. "S32,0,65535". An unparsable minimum becomes 0 and an
                    // unparsable maximum becomes Integer.MAX_VALUE; without exactly three fields
                    // both bounds stay 0.
                    if( arrayType.length == 3 ) {
                        try {
                            m_s32MinNum= Integer.parseInt(arrayType[1]);
                        } catch (NumberFormatException e) {
                            m_s32MinNum = 0;
                        }
                        try {
                            m_s32MaxNum= Integer.parseInt(arrayType[2]);
                        } catch (NumberFormatException e) {
                            m_s32MaxNum = Integer.MAX_VALUE;
                        }
                    }
                } else {
                    // Unknown types show the value unchanged, with default input settings and no
                    // limit.
                    m_etPara.setText(m_arrayPara[1]);
                }
            }
        }
    }
    /**
     * Shows the limit in the tips row, stores it in m_s32MaxStrByteLen, and attaches a watcher
     * that recomputes m_bIsReachMaxStrLen after each edit. A limit of 0 (from an unparsable
     * header) still shows the tips but never flags, because isStrLengthReachMax ignores limits <=
     * 0. Each call adds another watcher; onCreate calls it at most once, from one type branch.
     */
    private void setTextChangedListener(final int s32MaxStrLen) {
        m_layoutTips.setVisibility(View.VISIBLE);
        String strTmp = this.getString(R.string.edit_input_length_tips);
        m_tvTips.setText(String.format(strTmp, s32MaxStrLen));
        if (m_etPara != null) {
            m_s32MaxStrByteLen = s32MaxStrLen;
            m_etPara.addTextChangedListener(new TextWatcher() {
                private String temp;

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Snapshot of the whole new text, which afterTextChanged checks.
                    temp = s.toString();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Emptied text clears the flag without a byte check, so an empty field always
                    // passes this gate.
                    if (!TextUtils.isEmpty(temp)) {
                        if (isStrLengthReachMax(temp, m_s32MaxStrByteLen)) {
                            m_bIsReachMaxStrLen = true;
                            // The toast repeats on every edit while over the limit. e.g. with
                            // limit 6, "你好" is 6 UTF-8 bytes and passes, while "你好a" is 7 and
                            // flags.
                            UiUtil.showToastTips(R.string.all_set_input_reach_max, String.valueOf(s32MaxStrLen));
                        } else {
                            m_bIsReachMaxStrLen = false;
                        }
                    } else {
                        m_bIsReachMaxStrLen = false;
                    }
                }
            });
        }
    }
    /**
     * 函 数 名：isStrLengthReachMax
     * 功能描述：判断字符串是否达到最大字节长度（UTF-8格式）
     * @param rcvStr 输入的字符串
     * @param s32MaxByteLen 最大字节长度
     * @return true - 超过了最大输入字节长度； false - 未达到字符串最大存储长度
     */
    private boolean isStrLengthReachMax(String rcvStr, int s32MaxByteLen) {
        boolean bIsReachMaxByteLen = false;

        if( rcvStr != null && s32MaxByteLen > 0 ) {
            try {
                // Strictly greater than: with limit 3, "abc" (3 bytes) passes and "abcd" flags. A
                // null string, a limit <= 0, or an encoding exception all give false.
                if (rcvStr.getBytes("utf-8").length > s32MaxByteLen) {
                    bIsReachMaxByteLen = true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return bIsReachMaxByteLen;
    }

    /***********************************************************
     * @function onclick listener
     ***********************************************************/
    public final OnClickListener m_onClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The result intent is filled per type below. A failed check breaks out of the switch
            // before setResult, so the activity stays open for correction.
            Intent intent = new Intent();
            switch (view.getId()) {
                case R.id.btn_back:
                    // Cancel returns an empty intent.
                    MaEditParaActivity.this.setResult(Activity.RESULT_CANCELED, intent);
                    MaEditParaActivity.this.finish();
                    break;
                case R.id.btn_menu:
                    //先隐藏软键盘
                    m_etPara.setFocusable(true);
                    m_etPara.setFocusableInTouchMode(true);
                    m_etPara.requestFocus();
                    m_etPara.requestFocusFromTouch();
                    // Hides the keyboard whether or not the save then succeeds.
                    InputMethodManager imm = (InputMethodManager) MaEditParaActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    // Trimmed, so leading and trailing spaces never reach the result or the byte
                    // count.
                    String strPara = m_etPara.getText().toString().trim();
                    // Blocked while the watcher's last check found the text over the byte limit.
                    // Types without a watcher (IPA, NUM, S32, others) never set the flag.
                    if( !m_bIsReachMaxStrLen ) {
                        if (m_strType.equals("IPA")) {
                            //检验ip格式是否合法
                            if(StringUtil.isIpV4Addr(strPara)) {
                                intent.putExtra(ACTION_EDIT,
                                        m_arrayPara[0] + "|" + strPara);
                                intent.putExtra(ACTION_SAVE,
                                        m_arrayPara[0] + "|" + strPara);
                            } else {
                                UiUtil.showToastTips(R.string.all_set_format_err, "");
                                break;
                            }
                        }else if (m_strType.equals("MAC")) {
                            // For VERSION_SDLY the MAC text is returned as typed, with no format
                            // check and no dash-to-dot conversion.
                            if (MaApplication.getVersionType() == MaApplication.VERSION_SDLY) {
                                intent.putExtra(ACTION_EDIT,
                                        m_arrayPara[0] + "|" + strPara);
                                intent.putExtra(ACTION_SAVE,
                                        m_arrayPara[0] + "|" + strPara);
                            }else {
                                //检验mac地址合法性
                                if(StringUtil.isMac(strPara)) {
                                    // Converts back to the dotted form received, e.g.
                                    // "00-1A-2B-3C-4D-5E" becomes "00.1A.2B.3C.4D.5E".
                                    String []arrayMAC = strPara.split("-");
                                    String strMac = arrayMAC[0] + "." + arrayMAC[1] + "." + arrayMAC[2]+ "." + arrayMAC[3]
                                            + "." + arrayMAC[4]+ "." + arrayMAC[5];
                                    intent.putExtra(ACTION_EDIT,
                                            m_arrayPara[0] + "|" + strMac);
                                    intent.putExtra(ACTION_SAVE,
                                            m_arrayPara[0] + "|" + strMac);
                                } else {
                                    UiUtil.showToastTips(R.string.all_set_format_err, "");
                                    break;
                                }
                            }
                        } else if (m_strType.equals("PWD")) {
                            intent.putExtra(ACTION_EDIT,
                                    m_arrayPara[0] + "|" + strPara);
                            // ACTION_SAVE rebuilds the header with the text's byte count from
                            // getBytes(), the platform default charset (UTF-8 on Android), in
                            // place of the received limit. e.g. "abc" gives "PWD,3|abc", while
                            // ACTION_EDIT keeps the original header.
                            intent.putExtra(ACTION_SAVE,
                                    "PWD" + ","
                                            + strPara.getBytes().length + "|" + strPara);
                        } else if (m_strType.equals("NUM")) {
                            // Outside VERSION_SDLY a non-empty number must pass the length range;
                            // an empty field is returned without a check.
                            if (MaApplication.getVersionType() != MaApplication.VERSION_SDLY) {
                                if( strPara != null && !strPara.equals("") ) {
                                    if( !StringUtil.isRegNumLen(strPara, m_s32MinNumLen, m_s32MaxNumLen) ) {
                                        UiUtil.showToastTips(R.string.all_set_format_err);
                                        break;
                                    }
                                }
                            }
                            intent.putExtra(ACTION_EDIT,
                                    m_arrayPara[0] + "|" + strPara);
                            intent.putExtra(ACTION_SAVE,
                                    m_arrayPara[0] + "|" + strPara);
                        } else if (m_strType.equals("STR")) {
                            intent.putExtra(ACTION_EDIT,
                                    m_arrayPara[0] + "|" + strPara);
                            intent.putExtra(ACTION_SAVE,
                                    "STR" + ","
                                            + strPara.getBytes().length + "|" + strPara);
                        } else if (m_strType.equals("GBA")) {
                            // The result carries the hex form. The length in ACTION_SAVE counts
                            // the plain text's default-charset bytes, not the hex string.
                            String encodeStr = StringUtil.toCodeFormatHexStr(strPara, "GBK");
                            intent.putExtra(ACTION_EDIT,
                                    m_arrayPara[0] + "|" + encodeStr);
                            intent.putExtra(ACTION_SAVE,
                                    "GBA" + ","
                                            + strPara.getBytes().length + "|" + encodeStr);
                        }else if (m_strType.equals("UTF")) {
                            String encodeStr = StringUtil.toCodeFormatHexStr(strPara, "UTF-8");
                            intent.putExtra(ACTION_EDIT,
                                    m_arrayPara[0] + "|" + encodeStr);
                            intent.putExtra(ACTION_SAVE,
                                    "UTF" + ","
                                            + strPara.getBytes().length + "|" + encodeStr);
                        }else if (m_strType.equals("S32")) {
                            if (strPara != null && !strPara.equals("")) {
                                // On a range failure the toast appends the bounds, e.g. "
                                // 0~65535".
                                if (!StringUtil.isRegNumVal(strPara, m_s32MinNum, m_s32MaxNum)) {
                                    UiUtil.showToastTips(R.string.all_set_format_err, " " + m_s32MinNum + "~" + m_s32MaxNum);
                                    break;
                                }
                            }
                            intent.putExtra(ACTION_EDIT,
                                    m_arrayPara[0] + "|" + strPara);
                            intent.putExtra(ACTION_SAVE,
                                    m_arrayPara[0] + "|" + strPara);
                        } else {
                            // Other types echo the header and the trimmed text into both extras.
                            intent.putExtra(ACTION_EDIT,
                                    m_arrayPara[0] + "|" + strPara);
                            intent.putExtra(ACTION_SAVE,
                                    m_arrayPara[0] + "|" + strPara);
                        }
                        // Reached only when no check above broke out of the switch.
                        MaEditParaActivity.this.setResult(Activity.RESULT_OK, intent);
                        MaEditParaActivity.this.finish();
                    } else {
                        // Nothing is returned; the user must shorten the text before saving again.
                        UiUtil.showToastTips(R.string.all_set_input_reach_max);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
