/*
 * Holds the SDK's user-facing texts as static strings, grouped by screen. They start empty and are
 * filled in one pass by loadStrings from a per-language properties asset, and
 * SDKUtil.loadGameInfos calls it with the configured language. Other code reads the fields
 * directly, so it sees the loaded texts only after loadStrings has run. Keys are read in file
 * order, and several are read without being stored, yet still must be present. Loading stops at
 * the first failure, and the fields after that point keep their earlier values.
 */
package com.calsaza.sdk.models;

import android.content.Context;

import java.util.Properties;

/**
 * All members are static, so the texts are process-wide. A second loadStrings call with another
 * language overwrites every field it reaches, and any field it doesn't reach keeps the previous
 * language's text.
 */
public class LocalizedStrings {
    /*
    * Main Form
    * */
    public static String mainTitle="";
    public static String mainSignInGuest="";
    public static String mainOr="";

    /*
    * Welcome Form
    * */
    public static String welcomeId="";
    public static String welcomeTimeDown="";
    public static String welcomeBtnNext="";
    public static String welcomeBtnLogout="";
    public static String welcomeBtnLink="";

    /*
    * Login form
    * */
    public static String loginAccount="";
    public static String loginPassword="";
    public static String loginBtnLogin="";
    public static String loginBtnRegis="";
    public static String loginBtnForgot="";

    /*
    * Register form
    * */
    public static String regisTitle="";
    public static String regisAccount="";
    public static String regisPassword="";
    public static String regisEmail="";
    public static String regisBtnRegis="";
    public static String regisTempTitle="";
    public static String regisTempMsg2="";

    /*
    * Link account form
    * */
    public static String linkAccTitle="";
    public static String linkAccNewAcc="";
    public static String linkAccPassword="";
    public static String linkAccEmail="";
    public static String linkAccBtnLink="";
    /**
     * Defaults to a bare positional format pattern, so before any load, String.format with this
     * pattern and one argument yields just that argument, e.g. "abc" gives "abc"; after loading,
     * the argument lands wherever the loaded text places %1$s.
     */
    public static String linkAccTempMsg6="%1$s";

    /*
    * Forgot form
    * */
    public static String forgotPassTitle="";
    public static String forgotPassAccount="";
    public static String forgotPassSendButton="";

    /*
    * Popups
    * */
    public static String popupErrorTitle="";
    public static String popupErrorCodeTitle="";
    public static String popupAlertTitle="";

    /*
    * Error messages
    * */
    public static String idInvalidMsg0="";
    public static String idInvalidMsg1="";
    public static String idInvalidMsg2="";

    public static String passwordInvalidMsg1="";

    public static String emailInvalidMsg1="";

    public static String connectFailMsg="";

    public static String iapInvalidMsg0="";
    public static String iapInvalidMsg1="";
    public static String iapInvalidMsg2="";
    public static String iapInvalidMsg3="";
    public static String iapInvalidMsg4="";
    public static String iapInvalidMsg5="";
    public static String iapInvalidPrice="";
    public static String iapTitleSuccess="";
    public static String iapTitleFail="";
    public static String iapSuccessMsg="";
    public static String iapFailMsg0="";
    public static String iapFailMsg1="";
    public static String iapFailMsg2="";
    public static String iapFailMsg4="";
    public static String iapFailMsg5="";

    public static String fbFailMsg0="";
    public static String fbFailMsg1="";

    public static String ggFailMsg0="";

    /**
     * Builds the asset name from the language code and copies each key into its field in the order
     * written. Every read goes through getProperty(...).toString(), so a key absent from the file
     * gives null and the toString call throws. The empty catch at the end swallows that: fields
     * assigned before the missing key hold the new text, and all later ones keep what they held
     * before, which is empty strings on a first load. No error reaches the caller.
     */
    public static void loadStrings(Context context, String language){
        Properties properties;
        try {
            // A null or empty code falls back to English, giving the asset name
            // sdk_language_en.properties; any other code is used verbatim with no case change, so
            // "vi" gives sdk_language_vi.properties.
            if(language==null || language.length()==0) language = "en";
            // If loading the asset throws here, nothing below is assigned and every field keeps
            // its prior value.
            properties = new AssetPropertiesLoader().loadProperties(context, "sdk_language_"+language+".properties");

            /*
            * Main Form
            * */
            mainTitle = properties.getProperty("Main_Title").toString();
            // The value is dropped, but the call still throws when the key is missing, so this key
            // must exist for mainSignInGuest and every later field to load; the same holds for
            // each unassigned read below.
            properties.getProperty("Main_Sigin_GG").toString();
            properties.getProperty("Main_Sigin_FB").toString();
            properties.getProperty("Main_Sigin_ID").toString();
            mainSignInGuest = properties.getProperty("Main_Sigin_Guest").toString();
            mainOr = properties.getProperty("Main_Or").toString();
            properties.getProperty("Main_Note").toString();

            /*
            * Welcome Form
            * */
            welcomeId = properties.getProperty("Welcome_ID").toString();
            welcomeTimeDown = properties.getProperty("Welcome_TimeDown").toString();
            welcomeBtnNext = properties.getProperty("Welcome_BtnNext").toString();
            welcomeBtnLogout = properties.getProperty("Welcome_BtnLogout").toString();
            welcomeBtnLink = properties.getProperty("Welcome_BtnLink").toString();

            /*
            * Login form
            * */
            properties.getProperty("Login_Title").toString();
            loginAccount = properties.getProperty("Login_Account").toString();
            loginPassword = properties.getProperty("Login_Password").toString();
            loginBtnLogin = properties.getProperty("Login_BtnLogin").toString();
            loginBtnRegis = properties.getProperty("Login_BtnRegis").toString();
            loginBtnForgot = properties.getProperty("Login_BtnForgot").toString();

            /*
            * Register form
            * */
            regisTitle = properties.getProperty("Regis_Title").toString();
            regisAccount = properties.getProperty("Regis_Account").toString();
            regisPassword = properties.getProperty("Regis_Password").toString();
            regisEmail = properties.getProperty("Regis_Email").toString();
            regisBtnRegis = properties.getProperty("Regis_BtnRegis").toString();
            regisTempTitle = properties.getProperty("Regis_Temp_Title").toString();
            regisTempMsg2 = properties.getProperty("Regis_Temp_Msg2").toString();

            /*
            * Link account form
            * */
            linkAccTitle = properties.getProperty("LinkAcc_Title").toString();
            properties.getProperty("LinkAcc_Note").toString();
            linkAccNewAcc = properties.getProperty("LinkAcc_NewAcc").toString();
            linkAccPassword = properties.getProperty("LinkAcc_Password").toString();
            linkAccEmail = properties.getProperty("LinkAcc_Email").toString();
            properties.getProperty("LinkAcc_BtnSend").toString();
            properties.getProperty("LinkAcc_BtnExit").toString();
            linkAccBtnLink = properties.getProperty("LinkAcc_BtnLink").toString();
            // Replaces the %1$s default; if this key is missing the throw comes first and the
            // default pattern stays.
            linkAccTempMsg6 = properties.getProperty("LinkAcc_Temp_Msg6").toString();

            /*
            * Forgot form
            * */
            forgotPassTitle = properties.getProperty("ForgotPass_Title").toString();
            forgotPassAccount = properties.getProperty("ForgotPass_Account").toString();
            forgotPassSendButton = properties.getProperty("ForgotPass_BtnSend").toString();

            /*
            * New password form
            * */
            properties.getProperty("ChangePass_Title").toString();
            properties.getProperty("ChangePass_OTP").toString();
            properties.getProperty("ChangePass_NewPass").toString();
            properties.getProperty("ChangePass_NewPassAgain").toString();
            properties.getProperty("ChangePass_BtnSend").toString();
            properties.getProperty("ChangePass_Temp_Msg4").toString();
            properties.getProperty("ChangePass_Temp_Msg4_1").toString();

            /*
            * Terms and Policy form
            * */
            properties.getProperty("Support_Title_Terp").toString();
            properties.getProperty("Support_Title_Policy").toString();

            /*
            * Popups
            * */
            popupErrorTitle = properties.getProperty("Popup_Title_Error").toString();
            popupErrorCodeTitle = properties.getProperty("Popup_Title_ErrorCode").toString();
            popupAlertTitle = properties.getProperty("Popup_Title_Alert").toString();
            properties.getProperty("Popup_Btn_Close").toString();

            /*
            * Error messages
            * */
            idInvalidMsg0 = properties.getProperty("ID_Invalid_Msg0").toString();
            idInvalidMsg1 = properties.getProperty("ID_Invalid_Msg1").toString();
            idInvalidMsg2 = properties.getProperty("ID_Invalid_Msg2").toString();

            properties.getProperty("Password_Invalid_Msg0").toString();
            passwordInvalidMsg1 = properties.getProperty("Password_Invalid_Msg1").toString();
            properties.getProperty("Password_Invalid_Msg2").toString();

            properties.getProperty("Email_Invalid_Msg0").toString();
            emailInvalidMsg1 = properties.getProperty("Email_Invalid_Msg1").toString();

            properties.getProperty("OTP_Invalid_Msg0").toString();

            connectFailMsg = properties.getProperty("Connect_Fail_Msg0").toString();
            properties.getProperty("LoadInfo_Fail_Msg0").toString();

            // These purchase texts load only if every earlier key was found. IAPFail_Msg3 is read
            // in its place in the sequence but has no field, so there is no iapFailMsg3 between
            // iapFailMsg2 and iapFailMsg4.
            iapInvalidMsg0 = properties.getProperty("IAP_Invalid_Msg0").toString();
            iapInvalidMsg1 = properties.getProperty("IAP_Invalid_Msg1").toString();
            iapInvalidMsg2 = properties.getProperty("IAP_Invalid_Msg2").toString();
            iapInvalidMsg3 = properties.getProperty("IAP_Invalid_Msg3").toString();
            iapInvalidMsg4 = properties.getProperty("IAP_Invalid_Msg4").toString();
            iapInvalidMsg5 = properties.getProperty("IAP_Invalid_Msg5").toString();
            iapInvalidPrice = properties.getProperty("IAP_Invalid_Price").toString();
            iapTitleSuccess = properties.getProperty("IAP_Title_Success").toString();
            iapTitleFail = properties.getProperty("IAP_Title_Fail").toString();
            iapSuccessMsg = properties.getProperty("IAPSuccess_Msg0").toString();
            iapFailMsg0 = properties.getProperty("IAPFail_Msg0").toString();
            iapFailMsg1 = properties.getProperty("IAPFail_Msg1").toString();
            iapFailMsg2 = properties.getProperty("IAPFail_Msg2").toString();
            properties.getProperty("IAPFail_Msg3").toString();
            iapFailMsg4 = properties.getProperty("IAPFail_Msg4").toString();
            iapFailMsg5 = properties.getProperty("IAPFail_Msg5").toString();

            fbFailMsg0 = properties.getProperty("FBFail_Msg0").toString();
            fbFailMsg1 = properties.getProperty("FBFail_Msg1").toString();

            ggFailMsg0 = properties.getProperty("GGFail_Msg0").toString();
            // This is the last key read: once it is found the whole file has loaded, and if only
            // this one is missing, every field already holds the new language.
            properties.getProperty("GGFail_Msg1").toString();

        } catch (Exception ex) {}
    }
}
