/*
 * Defines every translatable user-interface string of the program as an enum constant that carries
 * a built-in default text and, for formatted messages, a declared count of %s wildcards. Text is
 * obtained through s(). With arguments it formats through Loc.LF on each call; without them it
 * looks the key up once through Loc.L and keeps the result in the constant's cachedTranslation
 * until clearCachedTranslations() runs. buildLocaleReport walks values() to produce a "key =
 * value" listing of the current translations, one entry per line. commentOutUnusedKeys collects
 * the .java files under src, searches them for qualified uses of each constant, and rewrites this
 * enum's own source so that unused declarations become comments. Class initialization also hands
 * Loc's current locale to the API as its default language.
 */
package com.talmevex.rsmanager.localization;

import com.talmevex.api.TalmeVexApi;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.appwork.utils.IO;
import org.appwork.utils.locale.Loc;
import org.appwork.utils.locale.Translate;
import org.appwork.utils.logging.Log;

/**
 * Each constant holds its default text, and optionally the number of %s wildcards the text
 * expects. The translation key is always "RSM:::" plus the exact constant name, including the
 * mixed-case names near the end.
 */
public enum TranslationKeys implements Translate {
    /**
     * The three ACCOUNTBUYTRAFFIC constants use the one-argument constructor, so their
     * wildCardCount is 0. After the first lookup, s() with no arguments serves them from the
     * per-constant cache.
     */
    ACCOUNTBUYTRAFFIC_BUY("Convert Rapids to Traffic"),
    ACCOUNTBUYTRAFFIC_SAVE("Confirm"),
    ACCOUNTBUYTRAFFIC_TITLE("Buy Traffic"),

    /**
     * The leading dash and trailing space are part of the value. They are kept in the key's text
     * the same way any other character is.
     */
    ACCOUNTCONTROLLER__ACCOUNT("-Account "),
    ACCOUNTCONTROLLER_ACCOUNT_SYNCH_THREAD("Account synch Thread"),
    /**
     * The trailing space is part of the value, so anything concatenated after it is separated by
     * that space. ACCOUNTCONTROLLER_REMOVED below ends the same way.
     */
    ACCOUNTCONTROLLER_ADDED("Added "),
    /**
     * The \r\n pairs are part of the value and give line breaks in the shown message. Translations
     * and the locale report have to keep them.
     */
    ACCOUNTCONTROLLER_ERROR_COULD_NOT_RESTORE_ACCOUNT_NETWORK_CONNECTION("Could not restore your account <%s> due to problem with your internet connection.\r\nThis may be caused be security software (antivirus or firewall tools), or by an instable internet connection.\r\nContact TalmeVex.com Support for further help.", 1),

    /**
     * Two wildcards, filled in argument order: the first %s is the account and the second the
     * error code. So s("acc1", 7) yields the account sentence, a line break from \r\n, then
     * "Errorcode: 7".
     */
    ACCOUNTCONTROLLER_ERROR_COULD_NOT_RESTORE_ACCOUNT2("Coult not restore account %s.\r\nErrorcode: %s", 2),
    ACCOUNTCONTROLLER_PREMIUM("Premium"),
    ACCOUNTCONTROLLER_REMOVED("Removed "),
    /**
     * Enabled and disabled are separate keys, so a translation has to supply both texts to keep
     * the pair consistent.
     */
    ACCOUNTDETAILS_ANTIHACK_DISABLED("Antihack disabled"),
    ACCOUNTDETAILS_ANTIHACK_ENABLED("Antihack enabled"),
    ACCOUNTDETAILS_CHANGE_YOUR_PASSWORD("Change Your Password"),
    /**
     * This value is a date pattern in the same form as UPLOADDATECOLUMN_FORMATTER, not plain
     * display text.
     */
    ACCOUNTDETAILS_DATEFORMAT("dd.MM.yy HH:mm"),
    /**
     * One wildcard, which comes after the colon at the very end of the text.
     */
    ACCOUNTDETAILS_DIALOG_ANTIHACK_RELEASE_TITLE("Release-Code has been sent to: %s", 1),
    ACCOUNTDETAILS_EDIT("edit"),
    /**
     * Two \r\n pairs in a row leave one empty line between the sentences. The single %s sits at
     * the very end.
     */
    ACCOUNTDETAILS_ENABLEANTIHACKERROR("You entered a wrong Release-Code\r\n\r\nIf you press ok a new key will be send to: %s", 1),
    ACCOUNTDETAILS_ENTER_ACCOUNT_FULLNAME("Please enter your full name"),
    ACCOUNTDETAILS_ENTER_NEW_ACCOUNT_ALIAS("Enter new Account Alias!"),
    ACCOUNTDETAILS_ENTER_NEW_EMAIL("Enter new Email!"),
    ACCOUNTDETAILS_ERROR_OCCURED("Error occured"),
    ACCOUNTDETAILS_EXPIRED("Expired"),
    /**
     * Wildcards in order: amount first, receiver second. For example, s(25, "id1") gives "25
     * Rapids were sent to id1.".
     */
    ACCOUNTDETAILS_GIVE_RAPIDS_OK2("%s Rapids were sent to %s.", 2),
    /**
     * Three wildcards: the amount, the receiver, then the message text after a blank line and a
     * "Message:" line. ACCOUNTDETAILS_GIVE_RAPIDS_OK2 uses the same amount-then-receiver order.
     */
    ACCOUNTDETAILS_GIVE_RAPIDS_RLY("Really send %s Rapids to %s?\r\n\r\nMessage:\r\n%s", 3),
    ACCOUNTDETAILS_LABEL_ALIAS("Username"),
    ACCOUNTDETAILS_LABEL_ANTIHACK("Antihack"),
    ACCOUNTDETAILS_LABEL_EMAIL("Email:"),
    ACCOUNTDETAILS_LABEL_NAME("Full Name"),
    ACCOUNTDETAILS_LABEL_PASSWORD("Password:"),
    ACCOUNTDETAILS_PLEASE_ENTER_NEW_ALIAS("Please enter new Alias"),
    ACCOUNTDETAILS_PLEASE_ENTER_NEW_EMAIL("Please enter new Email"),
    ACCOUNTDETAILS_PLEASE_ENTER_NEW_FULLNAME("Full name"),
    /**
     * The 3 is literal text, not a wildcard, which is why the constant uses the one-argument
     * constructor.
     */
    ACCOUNTDETAILS_PLEASE_FILL_OUT_ALL_3_FIELDS("Please fill out all 3 Fields"),
    ACCOUNTDETAILS_PROFILE("Account Profile"),
    /**
     * The shown text differs from the constant name: NORMAL displays as "Free" and PRO, next, as
     * "RapidPro". Lookups go by the name, never by the text.
     */
    ACCOUNTDETAILS_TYPE_NORMAL("Free"),
    ACCOUNTDETAILS_TYPE_PRO("RapidPro"),
    ACCOUNTDETAILS_TYPE_VERIFIED("Verified"),
    ACCOUNTDETAILS_UPDATEDETAILS_DISABLED_DUETO_RSANTIHACK("Unlock Antihack"),
    ACCOUNTDETAILS_UPDATEDETAILS_TOOLTIP_EDIT_ALIAS("Edit Alias/Username"),
    ACCOUNTDETAILS_UPDATEDETAILS_TOOLTIP_EDIT_EMAIL("Edit EMail"),
    ACCOUNTDETAILS_UPDATEDETAILS_TOOLTIP_EDIT_PASSWORD("Edit Password"),
    /**
     * Two wildcards in the order used space, then file count, joined by a literal " | ".
     */
    ACCOUNTDETAILS_USEDSPACE_VALUE("%s | %s files", 2),
    ACCOUNTDETAILS_YOU_ENTERD_THE_WRONG_CURRENT_PASSWORD("You entered the wrong current Password"),
    ACCOUNTDETAILS_YOUR_NEW_PASSWORD_DOESN_T_MATCH("Your new Password doesn't match"),
    ACCOUNTDETAILS_YOUR_PASSWORD_WAS_CHANGED("Your Password was changed."),
    /**
     * The doubled ACCOUNTDETAILSPREMIUM prefix is part of the name and therefore of the key,
     * "RSM:::ACCOUNTDETAILSPREMIUM_ACCOUNTDETAILSPREMIUM_TITLE_DOWNLOAD".
     */
    ACCOUNTDETAILSPREMIUM_ACCOUNTDETAILSPREMIUM_TITLE_DOWNLOAD("Downloadserver & Settings"),
    ACCOUNTDETAILSPREMIUM_ACCOUNTDETAILSPREMIUM_TITLE_TRAFFIC("Traffic"),
    ACCOUNTDETAILSPREMIUM_ACCOUNTDETAILSPREMIUM_TITLE_TRAFFIC_AND_RAPIDS("Traffic & Rapids"),
    ACCOUNTDETAILSPREMIUM_ACCOUNTDETAILSPREMIUM_TITLE_UPLOAD("Upload"),
    ACCOUNTDETAILSPREMIUM_BUY_PRO("Extend"),
    /**
     * The <html> wrapper and the <br> and <b> tags are part of the value and belong in any
     * translation. The price of 495 is fixed text here, not an argument, so a different amount
     * means editing this default and each translation.
     */
    ACCOUNTDETAILSPREMIUM_BUY_PRO_TOOLTIP("<html>Extend your account to MediaPro.<br><b>Costs: 495 Rapids</b></html>"),
    ACCOUNTDETAILSPREMIUM_BUY_TRAFFIC("Buy Traffic"),
    /**
     * Same markup as the BUY_PRO tooltip. The rate per 5GB is written into the text rather than
     * passed as a wildcard.
     */
    ACCOUNTDETAILSPREMIUM_BUY_TRAFFIC_TOOLTIP("<html>Use your Rapids to buy additional Traffic.<br><b>Costs: 14 Rapids/5GB</b></html>"),
    ACCOUNTDETAILSPREMIUM_LABEL_AUTOEXTEND("Auto Extend"),
    ACCOUNTDETAILSPREMIUM_LABEL_AUTOEXTEND_TOOLTIP("Use your Rapids to auto-extend your account to RapidPro each month"),
    ACCOUNTDETAILSPREMIUM_LABEL_AUTOTRAFFIC("Auto Refill"),
    ACCOUNTDETAILSPREMIUM_LABEL_AUTOTRAFFIC_TOOLTIP("Use your Rapids to refill Traffic automatically if required"),
    ACCOUNTDETAILSPREMIUM_LABEL_AUTOTRAFFICSHARE("Auto. TrafficShare"),
    ACCOUNTDETAILSPREMIUM_LABEL_AUTOTRAFFICSHARE_TOOLTIP("TrafficShare mode for all new uploaded files."),
    ACCOUNTDETAILSPREMIUM_LABEL_BILLEDUNTIL("RapidPro billed until"),
    ACCOUNTDETAILSPREMIUM_LABEL_DIRECTDOWNLOAD("Direct Download:"),
    ACCOUNTDETAILSPREMIUM_LABEL_DIRECTDOWNLOAD_TOOLTIP("If activated, TalmeVex downloads in browser will start immediatelly."),
    ACCOUNTDETAILSPREMIUM_LABEL_KFF("Keep files forever"),
    /**
     * Each <br> starts a new tooltip line. The size limit, day count and monthly rate are literal
     * text with no wildcards, so changing any of them means editing every translation.
     */
    ACCOUNTDETAILSPREMIUM_LABEL_KFF_TOOLTIP("<html>If disabled, TalmeVex deletes all files above a limit of 10GB <br>if there were not downloaded for 60 days.<br>If activated, TalmeVex does not delete files.<br>This costs <b>2 Rapids per month and GB</b>.</html>"),
    ACCOUNTDETAILSPREMIUM_LABEL_RAPIDS("Rapids"),
    ACCOUNTDETAILSPREMIUM_LABEL_SENDRAPIDS("Send Rapids"),
    ACCOUNTDETAILSPREMIUM_LABEL_TRAFFIC("Traffic left"),
    ACCOUNTDETAILSPREMIUM_LABEL_TYPE("Type"),
    ACCOUNTDETAILSPREMIUM_LABEL_USEDSPACE("Used Space"),
    ACCOUNTDETAILSPREMIUM_SEND_RAPIDS("Send"),
    ACCOUNTDETAILSPREMIUM_SEND_RAPIDS_TOOLTIP("Send a amount of Rapids to someone else"),
    ACCOUNTGIVERAPIDS_AMOUNT("Rapids to send"),
    ACCOUNTGIVERAPIDS_MESSAGE("Message"),
    ACCOUNTGIVERAPIDS_RECEIVER("Receiver Public ID"),
    ACCOUNTGIVERAPIDS_SAVE("Send"),
    ACCOUNTGIVERAPIDS_TITLE("Send Rapids"),
    ACCOUNTMODULEGUI_GUI_MODULES_ACCOUNTMODULEGUI_GETLABEL("Settings"),
    ACCOUNTMODULEGUI_MODULES_ACCOUNT_GUI_ACCOUNTMODULEGUI_TOOLTIP("Manage your Premium and Accounts."),
    ACCOUNTNEW_ACCOUNT_EMAIL("E-Mail"),
    ACCOUNTNEW_ACCOUNT_ID("Account-ID:"),
    ACCOUNTNEW_ACCOUNT_PASSWORD("Account-Password:"),
    ACCOUNTNEW_EMAIL_INVALID("Given e-mail is invalid."),
    ACCOUNTNEW_ERROR("Account logins are not valid"),
    ACCOUNTNEW_PASSWORD_INVALID("Password too short."),
    ACCOUNTNEW_SAVE("Save"),
    ACCOUNTNEW_TITLE("Add Account"),
    ACCOUNTNEW_USERNAME_IN_USE("Username already in use."),
    ACCOUNTNEW_USERNAME_INVALID("Username contains invalid characters"),
    ACCOUNTNEW_USERNAME_NOT_GIVEN("Username not given."),
    ACCOUNTNEW_USERNAME_NOT_VALIDATED("Account not activated."),
    /**
     * The space before the first \r\n is part of the value.
     */
    ACCOUNTNEW_USERNAME_NOT_VALIDATED_LONG("This account is not activated yet. \r\nPlease click the activation link in the email we sent you."),
    /**
     * One wildcard, at the end of the third line, where the e-mail address goes. The two \r\n
     * pairs split the text into three lines.
     */
    ACCOUNTNEW_VALIDATE_MESSAGE("New account created.\r\nIt is required to activate the account before using it.\r\nPlease click the activation link in the email we sent to %s.", 1),
    ACCOUNTNEW_VALIDATE_TITLE("Validate account"),
    ACCOUNTNEW_WEAK_PASSWORD("Weak Password! Required: number(s),lower- and uppercase letter(s), 6 chars or more"),
    /**
     * The ACCOUNTOVERVIEWTABLEMODEL keys from here on are plain labels without wildcards.
     */
    ACCOUNTOVERVIEWTABLEMODEL_ACCOUNTID("AccountID"),
    ACCOUNTOVERVIEWTABLEMODEL_ACCOUNTTYPE("AccountType"),
    ACCOUNTOVERVIEWTABLEMODEL_ANTIHACK("AntiHack"),
    ACCOUNTOVERVIEWTABLEMODEL_CREATED("Created"),
    ACCOUNTOVERVIEWTABLEMODEL_EXPIRES("Expires"),
    ACCOUNTOVERVIEWTABLEMODEL_FILES("Files"),
    ACCOUNTOVERVIEWTABLEMODEL_FOLDERS("Folders"),
    ACCOUNTOVERVIEWTABLEMODEL_LOGIN("Login"),
    ACCOUNTOVERVIEWTABLEMODEL_LOGIN_TOTAL("Total"),
    ACCOUNTOVERVIEWTABLEMODEL_RAPIDS("Rapids"),
    ACCOUNTOVERVIEWTABLEMODEL_SPACE_USED("Space used"),
    ACCOUNTOVERVIEWTABLEMODEL_TRAFFIC("Traffic"),
    /**
     * This default text is identical to ACCOUNTROOT_FS_ERROR_DIALOG_MESSAGE_ROOT, but the two are
     * separate keys. A translation can word them differently, and a change to one default does not
     * reach the other.
     */
    ACCOUNTROOT_FS_ERROR_DIALOG_MESSAGE("TalmeVex found an error in your TalmeVex Filesystem.\r\nSuspicious folers have been moved to the account's root directory"),
    /**
     * The \" escapes put ordinary double quotes into the value around the words lost and found.
     */
    ACCOUNTROOT_FS_ERROR_DIALOG_MESSAGE_LOSTFOUND("TalmeVex found an error in your TalmeVex Filesystem.\r\nSuspicious folers have been moved to the account's \"lost and found\" directory"),
    ACCOUNTROOT_FS_ERROR_DIALOG_MESSAGE_ROOT("TalmeVex found an error in your TalmeVex Filesystem.\r\nSuspicious folers have been moved to the account's root directory"),
    ACCOUNTROOT_FS_ERROR_DIALOG_MESSAGE_ANTIHACK("TalmeVex found an error in your TalmeVex Filesystem.\r\nCould not fix TalmeVex Filesystem because AntiHack is enabled!"),
    ACCOUNTROOT_FS_ERROR_DIALOG_TITLE("Filsystem error found"),
    /**
     * The underscores are part of the value as written, unlike the spaces used in the other texts.
     */
    ACCOUNTROOT_LOST_AND_FOUND("Lost_and_Found"),
    /**
     * One wildcard, placed at the end after "of". ACCOUNTROOT_SYNCHRONIZED_PREMIUM next has the
     * same single-wildcard form.
     */
    ACCOUNTROOT_SYNCHRONIZED_FILE_FOLDER_LIST_OF("Synchronized File/Folder list of %s", 1),
    ACCOUNTROOT_SYNCHRONIZED_PREMIUM("Synchronized Premiumaccount %s", 1),
    ACCOUNTSETTINGS_MODULES_ACCOUNT_GUI_SIDEBAR_ACCOUNTSETTINGS("Settings"),
    ACCOUNTSIDEBARTREEMODEL_ACCOUNTS("Accounts"),
    ACCOUNTSIDEBARTREEMODEL_GENERAL("General"),
    ACCOUNTSIDEBARTREERENDERER_MODULES_ACCOUNT_GUI_SIDEBAR_ACCOUNTSIDEBARTREERENDERER_OVERVIEW("Overview"),
    ADDDOWNLOADACTION_MODULES_TRANSFER_GUI_SIDEBAR_TOOLBAR_ADDDOWNLOADACTION_SHORT_DESCRIPTION("Add Downloads"),
    ADDDOWNLOADACTION_PLEASE_ENTER_URL_S("Please enter URL(s)"),
    ADDNEWACCOUNT_MODULES_ACCOUNT_GUI_SIDEBAR_ADDNEWACCOUNT_SHORT_DESCRIPTION("Add new Account"),
    ADDREMOTEACTION_DIALOG_ENTERURLS_TITLE("Please enter URL(s)"),
    ADDREMOTEACTION_TOOLTIP("Add new RemoteUpload"),
    ADDUPLOADACTION_SELECTDESTINATION_TITLE("Select Destination Folder"),
    ADDUPLOADACTION_SELECTFILE_TITLE("Select Files and Folders"),
    ADDUPLOADACTION_SHORT_DESCRIPTION("Upload a file"),
    ADRESSBOOK_DO_RLY_WANT_DELETE("Do you really want to demove the selected contacts from adressbook?"),
    ADRESSBOOK_DO_RLY_WANT_DELETE_TITLE("Are you sure?"),

    /**
     * After its first sentence, this text repeats
     * ACCOUNTCONTROLLER_ERROR_COULD_NOT_RESTORE_ACCOUNT_NETWORK_CONNECTION and ERROR_SOCKETTIMEOUT
     * word for word. Each is a separate key and must be translated on its own.
     */
    APIQUEUEACTION_ERROR_APIIO("Communication to TalmeVex broken, due to problem with your internet connection.\r\nThis may be caused be security software (antivirus or firewall tools), or by an instable internet connection.\r\nContact TalmeVex.com Support for further help."),
    APIQUEUEACTION_ERROR_VALIDATION_ERROR("It seems that you are running software that manipulates the communication with TalmeVex.\r\nMake sure that your Antivirus tool or your Firewall o not block RSM2.\r\nDo not hesitate to send a bugreport to get more information about this issue."),
    /**
     * The value stops after an opening "(Account:"; anything that completes it is outside this
     * key. The two-wildcard variant on the next line carries the account and the code as %s
     * instead.
     */
    APIQUEUEITEM_OPERATION_COULD_NOT_COMPLETE_BECAUSE_OF_ANTIHACK_ACCOUNT("Operation could not complete because of AntiHack(Account:"),
    /**
     * The first %s is the account and the second the error code inside the closing parenthesis.
     * The two \r\n pairs before it leave a blank line.
     */
    APIQUEUEITEM_OPERATION_COULD_NOT_COMPLETE_BECAUSE_OF_ANTIHACK_ACCOUNT2("Account %s:\r\nYou cannot do this with Antihack enabled. \r\nPlease unlock AntiHack for this account in the settings panel.\r\n\r\n(Errorcode: %s)", 2),
    /**
     * The name spells out the two \r\n pairs that the value ends with.
     */
    APPCONTROLLER_TERMINATED_TALMEVEX_MANAGER_R_N_R_N("Terminated TalmeVex Manager\r\n\r\n"),
    ATTACHMENT_DETAILS_REFRESH("Refresh"),
    /**
     * One wildcard, after the colon.
     */
    ATTACHMENT_TOSTRING_FAILEDTRANSFER("Transfer failed: %s", 1),
    /**
     * Declared with 2 wildcards: "%%" is a literal percent sign and is not counted, only the two
     * %s are.
     */
    ATTACHMENT_TOSTRING_TRANSFERPROGRESS("%s (%s %% transfered)", 2),
    /**
     * The three TRANSFER_FAILED keys step from zero to one to two wildcards: plain, with the file,
     * and with the file plus a reason.
     */
    ATTACHMENTEXCEPTION_TRANSFER_FAILED("Attachment transfer failed"),
    ATTACHMENTEXCEPTION_TRANSFER_FAILED_OF("Transfer of %s failed.", 1),
    ATTACHMENTEXCEPTION_TRANSFER_FAILED_OF_REASON("Transfer of %s failed: %s", 2),
    /**
     * One wildcard, the count before "receiver(s)".
     */
    ATTACHMENTINFO_TITLE("%s receiver(s)", 1),
    ATTACHMENTINFOACTION_NAME("Show Receiver details"),
    ATTACHMENTS_NO_EXCEPTION("No attachments were selected. \r\nIt's not possible to send E-Mails without an attachment."),
    ATTACHMENTS_ZIP_ERROR("Error while compressing attachments: %s", 1),
    ATTACHMENTTABLE_INVALID_FILE("Invalid file"),
    ATTACHMENTTABLE_TOOLTIP_LOCALFILE("Local file"),
    ATTACHMENTTABLE_TOOLTIP_REMOTEFILE("Remote file"),
    ATTACHMENTTABLEMODEL_DOWNLOADS("Download #"),
    ATTACHMENTTABLEMODEL_FILENAME("Name"),
    ATTACHMENTTABLEMODEL_SIZE("Size"),
    ATTACHMENTTABLEMODEL_STATUS("Status"),
    ATTACHMENTTABLEMODEL_TOOLTIP_BADFILE("Attachment is not available any more"),
    /**
     * One wildcard, after the colon.
     */
    ATTACHMENTTABLEMODEL_TOOLTIP_GOODFILE("Attachment: %s", 1),
    B2BMAILER_DIALOG_ASK_DRAFTNAME_TITLE("Draft name?"),
    B2BMAILER_LABEL_FROM("Send via:"),
    B2BMAILER_LABEL_FROM_TOOLTIP("Select the email account to send the email from"),
    B2BMAILER_LABEL_LINKS("Attachments:"),
    B2BMAILER_LABEL_LINKS_AUTOZIP("Autozip"),
    B2BMAILER_LABEL_LINKS_AUTOZIP_TOOLTIP("Create a Zip-archive of all files before upload."),
    B2BMAILER_LABEL_MESSAGE("Message:"),
    /**
     * %LINKS% is not counted as a wildcard. This constant has no wildcard count, so s() reads it
     * through the unformatted lookup and the placeholder is kept as text.
     */
    B2BMAILER_LABEL_MESSAGE_TOOLTIP("Enter the message. Use %LINKS% as placeholder for the links."),
    B2BMAILER_LABEL_SUBJECT("Subject:"),
    B2BMAILER_LABEL_SUBJECT_TOOLTIP("Enter the subject of this email"),
    B2BMAILER_LABEL_TO("To:"),
    B2BMAILER_LOADDRAFT_DIALOG_MESSAGE("Select a draft"),
    B2BMAILER_LOADDRAFT_DIALOG_TITLE("Select draft"),
    B2BMAILER_LOADDRAFTS_NODRAFT("No drafts available"),
    B2BMAILER_REMOVEDRAFT_DIALOG_MESSAGE("Choose draft to delete"),
    B2BMAILER_REMOVEDRAFT_DIALOG_TITLE("Delete draft"),
    B2BMAILER_TOOLBAR_ARCHIVE("E-Mail Archive"),
    B2BMAILER_TOOLBAR_ARCHIVE_TOOLTIP("Opens the E-Mail archive. All your E-Mails can be found here."),
    B2BMAILER_TOOLBAR_ATTACHMENT("Attachment"),
    B2BMAILER_TOOLBAR_ATTACHMENT_TOOLTIP("Attach a file to this email"),
    B2BMAILER_TOOLBAR_LOADDRAFT("Load draft"),
    B2BMAILER_TOOLBAR_LOADDRAFT_TOOLTIP("Load a draft"),
    B2BMAILER_TOOLBAR_REMOVEDRAFT("Delete draft"),
    B2BMAILER_TOOLBAR_REMOVEDRAFT_TOOLTIP("Delete a draft"),
    B2BMAILER_TOOLBAR_SAVEDRAFT("Save draft"),
    B2BMAILER_TOOLBAR_SAVEDRAFT_TOOLTIP("Save current message as a draft"),
    B2BMAILER_TOOLBAR_SEND("Send"),
    B2BMAILER_TOOLBAR_SEND_TOOLTIP("Send the E-mail"),

    /**
     * The three ZIPMETHOD keys are fixed labels with no wildcards.
     */
    B2BMAILER_ZIPMETHOD_COMPLETE("Compact Zip mode"),
    B2BMAILER_ZIPMETHOD_FOLDERS("Zip folders"),
    B2BMAILER_ZIPMETHOD_NONE("Do not zip"),
    B2BMODULE_UPLOAD_EMAIL_FOLDERNAME("Attachments"),
    /**
     * BASICS_BYTES through BASICS_WARNING_OCCURED hold single words or short phrases, most of them
     * in lower case.
     */
    BASICS_BYTES("bytes"),
    BASICS_CONTINUE("Continue"),
    BASICS_DIRECTORY("directory"),
    BASICS_DISABLED("disabled"),
    BASICS_ENABLED("enabled"),
    /**
     * Two wildcards: the item being renamed, then the cause.
     */
    BASICS_ERROR_COULD_NOT_RENAME_A_DUETO_B("Could not rename %s due to %s.", 2),
    BASICS_FILE("file"),
    BASICS_NETWORKPROBLEMS("network problems"),
    BASICS_SAVE("Save"),
    BASICS_UNKNOWN("Unknown"),
    BASICS_UNKNOWNPROBLEMS("unexpected communication problems"),
    BASICS_WARNING_OCCURED("Warning: %s", 1),
    BASICSETTINGSPANEL_EDIT("edit"),
    BROWSERFOLDERDIALOG_TITLE("Select Folder"),
    /**
     * Two wildcards, gigabytes first and Rapids second. For example, s(5, 14) gives "5 GB | 14
     * Rapids".
     */
    BUYTRAFFICDIALOG_OPTIONS("%s GB | %s Rapids", 2),
    CLEANUPACTION_MODULES_TRANSFER_GUI_TABLE_CONTEXTMENU_CLEANUPACTION_ALL("Remove all"),
    CLEANUPACTION_MODULES_TRANSFER_GUI_TABLE_CONTEXTMENU_CLEANUPACTION_FAILED("Remove failed"),
    CLEANUPACTION_MODULES_TRANSFER_GUI_TABLE_CONTEXTMENU_CLEANUPACTION_FINISHED("Remove finished"),

    /**
     * The value ends in a dash with no space after it.
     */
    COMMANDLINEAPP_COMMAND("Command -> -"),
    /**
     * The 20 minutes is literal text, not a wildcard.
     */
    CONNECTIONCHECK_BANNED("TalmeVex Manager could not connect to TalmeVex. Please wait 20 minutes and try again."),
    CONNECTIONCHECK_FAILED_MESSAGE("TalmeVex Manager could not connect to TalmeVex.\r\nPlease check our proxy settings."),
    /**
     * The double space between the two words is part of the value.
     */
    CONTACTSELECTIONDIALOG_CONTACTBOOK("Address  book"),
    CONTACTSELECTIONDIALOG_SELECTED("Receiver list"),
    CONTACTSELECTIONDIALOGF_TITLE("Choose Receivers"),
    CONTACTSSELECTIONDIALOG_ADD("Add to receiver list"),
    CONTACTSSELECTIONDIALOG_ADD_TOOLTIP("Add selected receivers to the receiver list"),
    CONTACTSSELECTIONDIALOG_REMOVE("Remove from the list"),
    CONTACTSSELECTIONDIALOG_REMOVE_TOOLTIP("Removes selected receivers from the list"),
    CONTACTSSELECTIONDIALOG_REMOVEFROMADRESSBOOK("Delete Contact"),
    CONTEXTMENULISTENER_CLEANUP("Clean up"),
    CONTEXTMENULISTENER_DOWNLOAD("Download"),
    CONTEXTMENULISTENER_DOWNLOAD_WITH("Download with"),
    CONTEXTMENULISTENER_NO_PRO_ACCOUNT("No RapidPro Account found"),
    CONTEXTMENULISTENER_TRAFFICSHARE("TrafficShare"),
    COPYACTION_GUI_COPYACTION("Copy"),
    CREATEACCOUNT("Create Account"),
    CREATELANGUAGEFILE_DESC("Creates a new dummy translation file that contains all entries"),
    CUTACTION_GUI_CUTACTION("Cut"),
    /**
     * The trailing space is kept, as with the other values that end in a space.
     */
    DELETEACTION_DELETE("Delete "),
    /**
     * Two wildcards: file count, then folder count. The TRASH variant on the next line uses the
     * same order.
     */
    DELETEACTION_DELETE_FILES("Delete %s file(s) and %s folder(s) completly?", 2),
    DELETEACTION_DELETE_FILES_TRASH("Delete %s file(s) and %s folder(s) to trash?", 2),
    DELETEACTION_DELETE_FILES_TRASH_FOLDERLIMIT("Folderlimit reached!\r\nCannot move %s file(s) and %s folder(s) to Trash!\r\nDelete them competly?", 2),
    /**
     * The VFILES variants add a third wildcard, the transfer count, after files and folders.
     */
    DELETEACTION_DELETE_FILES_VFILES("Delete %s file(s), %s folder(s) completly and drop %s transfer(s)?", 3),
    DELETEACTION_DELETE_FILES_VFILES_TRASH("Delete %s file(s) and %s folder(s) to trash and drop %s transfer(s)?", 3),
    /**
     * Combines the folder-limit text with the transfer count: three wildcards in the order files,
     * folders, transfers, spread over three lines.
     */
    DELETEACTION_DELETE_FILES_VFILES_TRASH_FOLDERLIMIT("Folderlimit reached!\r\nCannot move %s file(s) and %s folder(s) to Trash!\r\nDelete them competly and drop %s transfer(s)?", 3),
    DELETEACTION_DELETE_TO_TRASH("Delete to Trash?"),
    DELETEACTION_GUI_COPYCUTPASTE_DELETEACTION("Delete"),
    DELETEACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_DELETEACTION_DELETEACTIONFINAL("Delete"),
    DELETEACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_DELETEACTION_DELETEACTIONTRASH("Delete to Trash"),
    DELETEACTION_MODULES_TRANSFER_GUI_TABLE_CONTEXTMENU_DELETEACTION_DELETEACTION("Delete"),
    DEVVERSION("DevVersion"),
    DIALOG_ERROR_OCCURED("Error occured"),
    DIALOG_TITLE_ERROR("Error Occured"),
    DIALOG_WARNING("Warning"),
    DISABLEALLACTION("Disable/Stop all"),
    /**
     * Two wildcards; the second sits inside the parentheses.
     */
    DISTRIBUTIONLIST_PREFIX("Distributionlist %s (%s)", 2),
    /**
     * The value starts with ": " and ends with a space. The surrounding characters belong to the
     * translatable text.
     */
    DOWNLOAD__DOWNLOAD_FAILED_BECAUSE(": Download failed because "),
    /**
     * Same text as UPLOAD__STOPPED_TRANSFER. The leading ": " and the trailing space are part of
     * the value.
     */
    DOWNLOAD__STOPPED_TRANSFER(": Stopped Transfer "),
    DOWNLOAD_DOWNLOAD("Download"),
    DOWNLOAD_LOG_FAILED_TRANSFER("Download of %s failed", 1),
    /**
     * Two wildcards: the downloaded file first, the destination second.
     */
    DOWNLOAD_LOG_SUCCESSFULL_TRANSFER("Downloaded file %s to %s", 2),
    DOWNLOAD_ONRSDOWNLOADEVENT_FAILED("Failed"),
    DOWNLOAD_ONRSDOWNLOADEVENT_NAMECONFLICTS("Filename Conflicts"),
    DOWNLOAD_ONRSDOWNLOADEVENT_STARTED("Download running"),
    DOWNLOAD_ONRSDOWNLOADEVENT_SUCCESSFULL("Successfull"),
    DOWNLOAD_TIMEOUT("Connection broken"),
    DOWNLOADACTION_ACCOUNT("Account "),
    /**
     * Two wildcards: the account, then the free traffic inside the parentheses.
     * DOWNLOADACTION_FREE_TRAFFIC below holds just the parenthesised part, with one wildcard.
     */
    DOWNLOADACTION_ACCOUNT_TOOLTIP("Download with %s (Free Traffic: %s)", 2),
    DOWNLOADACTION_FREE_TRAFFIC("(Free Traffic: %s)", 1),
    DRAGDROPHANDLER_ACCOUNT("Account "),
    /**
     * The value is only two wildcards and punctuation, so a translation can change little beyond
     * their order and the brackets.
     */
    DRAGDROPHANDLER_ACCOUNT_RENDERER("%s (%s)", 2),
    DRAGDROPHANDLER_ACCOUNT_SELECTION("Account Selection"),
    DRAGDROPHANDLER_CHOOSE_DESTINATION("Choose Destination"),
    DRAGDROPHANDLER_CHOOSE_DESTINATION_FILE("Save to"),
    DRAGDROPHANDLER_ERROR_NO_DOWNLOADACCOUNT("No RapidPro Account with enough Traffic left found.\r\nPlease extend your account!"),
    DRAGDROPHANDLER_PLEASE_SELECT_THE_PREMIUMACCOUNT_TO_USE("Please select the Premiumaccount to use"),
    DRAGDROPHANDLER_REMOTEUPLOAD_SELECT_URLS_MESSAGE("Select all URLs to upload by clicking them while holding down the CTRL key"),
    DRAGDROPHANDLER_REMOTEUPLOAD_SELECT_URLS_TITLE("Choose URLs to upload"),
    DRAGDROPHANDLER_SELECTDESTINATION_TITLE("Select Upload Destination Folder"),
    EMAILCONTROLLER_ASK_NAME("Please enter your name:"),
    EMAILCONTROLLER_ASK_NAME_TITLE("Your name?"),
    EMAILCONTROLLER_DONOTEXIT("Do not exit"),
    EMAILCONTROLLER_ERROR_NOACCOUNT("Please select sender account"),
    EMAILCONTROLLER_EXIT("Drop E-Mails and exit"),
    EMAILCONTROLLER_EXIT_WARNING("There are unsent E-Mails. If you exit, you will lose them."),
    /**
     * The "[RS]" tag is literal text at the start. The first wildcard is the receiver and the
     * second comes after the colon.
     */
    EMAILCONTROLLER_LOG_SENT_EMAIL("[RS]Sent email to %s: %s", 2),
    /**
     * Three lines split by \r\n; there are no wildcards.
     */
    EMAILENTRY_ASK_RESTRICTIONDESTINATION("Some of your links are set to 'Restricted TrafficShare'. \r\nWith this mode, you can restricht the download to a special receiver account. \r\nPlease enter the accountID that should be able to download the files"),
    EMAILENTRY_DEFAULT_SUBJECT("New files at TalmeVex"),
    EMAILENTRY_ERROR_INVALIDTS("Invalid TrafficShare Mode on attachments"),
    EMAILENTRY_VALIDATE_INVALIDFILE("Attachment %s is invalid.\r\nThe file cannot be transfered!", 1),
    EMAILENTRY_VALIDATE_NORECEIVER("Enter at least one receiver"),
    EMAILLINKSACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_EMAILLINKSACTION_EMAILLINKS("Send file(s) by Email"),
    EMPTYTRASHACTION_DO_YOU_REALLY_WANT_TO_CLEANUP_THE_TRASH("Do you really want to cleanup the Trash?"),
    EMPTYTRASHACTION_EMPTY_TRASH("Empty Trash?"),
    EMPTYTRASHACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_EMPTYTRASHACTION_EMPTYTRASHACTION("Empty Trash"),
    ENABLEALLACTION("Start/Enable all"),
    ENABLEDISABLEACTION_NAME_DISABLE("Stop/Disable"),
    ENABLEDISABLEACTION_NAME_ENABLE("Start/Enable"),
    /**
     * Its three sentences match the tail of APIQUEUEACTION_ERROR_APIIO, but changes to one do not
     * carry over to the other.
     */
    ERROR_SOCKETTIMEOUT("Your transfer failed due to problem with your internet connection.\r\nThis may be caused be security software (antivirus or firewall tools), or by an instable internet connection.\r\nContact TalmeVex.com Support for further help."),
    ERRORSETTINGSDIALOG_TITLE("Settings"),
    EXPLORERMODULEGUI_GUI_MODULES_EXPLORERMODULEGUI_GETLABEL("Explorer"),
    EXPLORERMODULEGUI_MODULES_EXPLORER_GUI_EXPLORERMODULEGUI_SEARCHLABEL("Search"),
    EXPLORERMODULEGUI_MODULES_EXPLORER_GUI_EXPLORERMODULEGUI_TOOLTIP("Browse through all your files."),
    /**
     * The long name contains a library package path, but for lookups it is an ordinary key built
     * from the name.
     */
    EXPLORERMODULEGUI_ORG_APPWORK_UTILS_SWING_DIALOG_SEARCHDIALOG_CASESENSITIVE("Case sensitive"),
    EXPLORERMODULEGUI_ORG_APPWORK_UTILS_SWING_DIALOG_SEARCHDIALOG_REGULAREXPRESSION("Regular Expressions"),
    EXPLORERMODULEGUI_TOOLTIP_CASESENSITIVE("Choose wether the search should be case sensitive"),
    EXPLORERMODULEGUI_TOOLTIP_REGULAREXPRESSION("Use powerfull regular Search Expressions"),
    EXPLORERMODULEGUI_TOOLTIP_SEARCHBUTTON("Enter search expression to textfield and press ENTER"),
    EXPLORERMODULEGUI_TOOLTIP_TEXTFIELD("Enter search expression and press ENTER"),
    EXPORTDIALOG_CLIPBOARD("Send all links to Clipboard"),
    EXPORTDIALOG_MESSAGE("Please check export settings for each link"),
    EXPORTDIALOG_TITLE("Export HTTP Links"),
    EXPORTDIALOG_TITLE_WARNING_DESTINATION_MISSING("Some of your links are set to 'Restricted TrafficShare'. \r\nWith this mode, you can restricht the download to a special receiver account. \r\nPlease enter a Restriction account."),
    EXPORTDIALOG_TITLE_WARNING_EXPIREDATE_MISSING("Some of your secured links do not have an expire date set"),
    EXPORTSETTINGSACTION_MODULES_TRANSFER_GUI_TABLE_CONTEXTMENU_EXPORTSETTINGSACTION("Export Settings"),
    EXPORTTABLE_COMMENT("Custom value"),
    EXPORTTABLE_CUSTOMVALUE_BAD("Custom value is too long!"),
    /**
     * One wildcard, the file count inside the square brackets.
     */
    EXPORTTABLE_CUSTOMVALUE_SET("Edit Custom value [%s file(s)]", 1),
    EXPORTTABLE_DATE_BAD("Please select a date in the future!"),
    /**
     * The 'dd.MM.yy HH:mm' here is shown text. It is separate from the pattern held by
     * UPLOADDATECOLUMN_FORMATTER and ACCOUNTDETAILS_DATEFORMAT, so changing those patterns leaves
     * this message unchanged.
     */
    EXPORTTABLE_DATE_WRONG_FORMAT("Wrong date format.\r\nPlease enter Expiredate in format 'dd.MM.yy HH:mm'. Example: 24.12.2011 18:20"),
    EXPORTTABLE_DESTINATIONACCOUNT("Restriction Account"),
    /**
     * The double space before the bracket is part of the value.
     */
    EXPORTTABLE_DESTINATIONVALUE_SET("Set Restriction account  [%s file(s)]", 1),
    EXPORTTABLE_EDIT_CUSTOMVALUE("Edit Custom value"),
    EXPORTTABLE_EDIT_DATEVALUE("Enter Expiredate in format dd.MM.yy HH:mm. Example: 24.12.2011 18:20"),
    EXPORTTABLE_EDIT_DESTINATIONVALUE("Please enter the account's id that should be able to download this file."),
    EXPORTTABLE_EXPIREDATE_SET("Edit Expire date [%s file(s)]", 1),
    EXPORTTABLE_NAME("Filename"),
    EXPORTTABLE_STATUS("TrafficShare"),
    /**
     * The seven EXPORTTABLE_STATUS_TOOLTIP keys are all wrapped in <html>. Translations keep the
     * tags and change only the words.
     */
    EXPORTTABLE_STATUS_TOOLTIP_DISABLED("<html><b>TrafficShare disabled</b><br>No exportsettings available</html>"),
    EXPORTTABLE_STATUS_TOOLTIP_ENABLED("<html><b>Normal TrafficShare enabled</b><br>No exportsettings available</html>"),
    EXPORTTABLE_STATUS_TOOLTIP_ENCRYPTION("<html><b>Secured TrafficShare enabled</b><br>Set expire time for the links.</html>"),
    EXPORTTABLE_STATUS_TOOLTIP_ENCRYPTIONLIMITED2("<html><b>Secured & Limited TrafficShare enabled</b><br>Set expire time and a destination account ID. Only the destination account will be able to download the file.</html>"),
    EXPORTTABLE_STATUS_TOOLTIP_LOGGING("<html><b>Logged TrafficShare enabled</b><br>Set custom value to create unique links.</html>"),
    EXPORTTABLE_STATUS_TOOLTIP_LOGGINGENCRYPTION("<html><b>Logged & Secured TrafficShare enabled</b><br>Set expire time and custom value for the link file to create unique secured links.</html>"),
    EXPORTTABLE_STATUS_TOOLTIP_LOGGINGENCRYPTIONLIMITED2("<html><b>Logged, Secured & Restricted TrafficShare enabled</b><br>Set expire time and custom value for the link file to create unique secured links.<br>Restriction requires a destination account ID. Only the destination account will be able to download the file.</html>"),
    EXPORTTABLE_VALIDUNTIL("Expire date"),
    EXPORTTABLE_VALIDUNTIL_NEEDED("Expire date missing"),
    EXTTABLE_MAILERARCHIVE_DIALOG_TITLE("E-Mail Archive"),
    /**
     * The \r\n on each side of the single %s puts the file name on its own line.
     */
    FILEEXISTSDIALOG_MESSAGE("The file\r\n%s\r\nalready exists.", 1),
    FILEEXISTSDIALOG_MOVE("Choose new location"),
    FILEEXISTSDIALOG_OVERWRITE("Overwrite file"),
    FILEEXISTSDIALOG_RENAME("Rename new file"),
    FILEEXISTSDIALOG_SKIP("Skip download"),
    FILEEXISTSDIALOG_TITLE("File %s already exists", 1),
    FOLDERSTRUCTURECREATER_ERROR("Error while creating remote folder structure!"),
    /**
     * Three wildcards, matched against three %s in this text. A call with a different argument
     * count is still formatted and only logged.
     */
    FOLDERSTRUCTURECREATER_TOMANY("You cannot create %s folders. This would exceed the folder limit of %s folders.\r\n(%s folder(s) possible)", 3),
    FORCESTARTACTION_MODULES_TRANSFER_GUI_TABLE_CONTEXTMENU_FORCESTARTACTION_FORCESTARTACTION("Force Start"),
    /**
     * One wildcard, after the colon.
     */
    GIVERAPIDSDIALOG_NOTE("Your Public ID: %s", 1),
    GLOBALACCOUNTACTION_MODULES_EXPLORER_GUI_TOOLBAR_GLOBALACCOUNTACTION("Show all files in account"),
    GLOBALACTION_MODULES_EXPLORER_GUI_TOOLBAR_GLOBALACTION("Show all files"),
    GUI_FRAME_TITLE("TalmeVex Manager"),
    /**
     * The leading spaces and the dashes are part of the value.
     */
    GUI_STARTED_TALMEVEX_MANAGER("    ---    Started TalmeVex Manager    --- "),
    HELP_ABOUT("About TalmeVex Manager"),
    /**
     * One wildcard, the version that follows "v.".
     */
    HELP_ABOUT_V("About TalmeVex Manager v.%s", 1),
    HELP_CONTACT_SUPPORT("Contact Support"),
    HELP_OPENFAQ("Open TalmeVex FAQ"),
    HELP_PRINTS_THIS_HELP("Prints this help."),
    HELP_UPDATE("Check for updates"),
    INFOPANEL_TALMEVEX_MANAGER("Talmevex Manager"),
    /**
     * One wildcard, the account, in the first of the two lines.
     */
    INVALID_ACCOUNT_WARNING("Account %s has been removed because the logins are wrong. \r\nPlease add the correct logins in the settings.", 1),
    INVALID_ACCOUNT_WARNING_TITLE("Warning: Invalid Logins!"),
    LINKLISTRENDERE_INVALIDFILE("Invalid attachment"),
    LINKLISTRENDERE_TRANSFERFAIL("Transfer failed"),
    MAILERARCHIVETABLEMODEL_ATTACHMENTS("Attachments"),
    MAILERARCHIVETABLEMODEL_DATE("Send date"),
    MAILERARCHIVETABLEMODEL_RECEIVER("To"),
    MAILERARCHIVETABLEMODEL_SENDER("From"),
    MAILERARCHIVETABLEMODEL_SIZE("Files' size"),
    MAILERARCHIVETABLEMODEL_SUBJECT("Subject"),
    MAILERINFOPANEL_FORWARD("Forward"),
    MAILERINFOPANEL_REFRESH("Refresh"),
    MAILERINFOPANEL_RETRY("Retry"),
    /**
     * The default text is just the single argument, so the translated text is whatever the caller
     * passes unless a translation adds words around it.
     */
    MAILERINFOPANEL_SUBJECT("%s", 1),
    MAILERMODULEGUI_DIALOG_ADD_ATTACHMENT_MESSAGE("Do you want to add a file which is already stored at TalmeVex\r\nor a file from your local filesystem"),
    MAILERMODULEGUI_DIALOG_ADD_ATTACHMENT_OPTION_LOCAL("Locale file"),
    MAILERMODULEGUI_DIALOG_ADD_ATTACHMENT_OPTION_REMOTE("TalmeVex file"),
    MAILERMODULEGUI_DIALOG_ADD_ATTACHMENT_SELECTREMOTE_TITLE("Select attachment(s)"),
    MAILERMODULEGUI_DIALOG_ADD_ATTACHMENT_TITLE("Online or local file?"),
    MAILERMODULEGUI_DIALOG_CHOOSE_LOCAL_FILE_TITLE("Choose attachment(s)"),
    MAILERMODULEGUI_POPUPMENU_LINKS_ADD("Add attachment(s)"),
    MAILERMODULEGUI_POPUPMENU_LINKS_REMOVE("Remove selected attachment(s)"),
    MAILERMODULEGUI_REPLACE_DRAFT_TITLE("Replace draft?"),
    MAILERMODULEGUI_REPLACE_MESSAGE("A draft with the choosen name already exists. Replace it?"),
    MAILERMODULEGUI_SYNCH_OUTLOOK("Synchronizing Outlook Contacts"),
    /**
     * The three spaces on each side of the word are part of the value.
     */
    MAILERMODULEGUI_TITLE("   Email   "),
    MAILERMODULEGUI_TOOLTIP("Send file(s) by email"),
    MAILERUNSENTTABLEMODEL_PROGRESS("Send progress"),
    MAILERUNSENTTABLEMODEL_RECEIVER("To"),
    MAILERUNSENTTABLEMODEL_SENDER("From"),
    MAILERUNSENTTABLEMODEL_SUBJECT("Subject"),
    MAILTO_ABSOLUTE_FILEPATH("Absolute path to files ro folders"),
    MAILTO_UPLOADS_A_FILE_TO_TALMEVEX_AND_COPIES_THE_RESULTING_URL_TO_CLIPBOARD("Upload files to talmevex and send it by email"),
    MAINFRAMEWINDOWLISTENER_CLOSE("Close?"),
    MAINFRAMEWINDOWLISTENER_CLOSE_RUNNING_TRANSFERS("Close?(Running Transfers)"),
    MAINFRAMEWINDOWLISTENER_DO_YOU_REALLY_WANT_TO_CLOSE_RSM("Do you really want to close RSM?"),
    /**
     * One wildcard, the number of running transfers.
     */
    MAINFRAMEWINDOWLISTENER_THERE_ARE("There are %s running Transfers. Do you really want to close RSM?", 1),
    NAMECOLUMN_MODULES_EXPLORER_GUI_TABLE_COLUMN_NAMECOLUMN_TRASH("Recycle"),
    NEWFOLDERACTION_ACTIONPERFORMED_FOLDERNAME("New Folder"),
    NEWFOLDERACTION_ACTIONPERFORMED_FOLDERNAME_TITLE("Select new Folder's name"),
    NEWFOLDERACTION_NEWFOLDERACTION("New Folder"),
    OPENDIRECTORYACTION_MODULES_TRANSFER_GUI_TABLE_CONTEXTMENU_OPENDIRECTORYACTION("Open local Directory"),
    OPENFILEACTION_MODULES_TRANSFER_GUI_TABLE_CONTEXTMENU_OPENFILEACTION("Open local File"),
    OPENFOLDERACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_OPENFOLDERACTION_OPENFOLDERACTION("Open"),
    OUTLOOKINTERFACE_LOG_SENT_EMAIL("[Outlook] Sent email to %s: %s", 2),
    PASTEACTION_GUI_PASTEACTION("Paste"),
    /**
     * Two wildcards: the first inside the square brackets, the second before "via".
     */
    RAPIDSHAREEMAIL_ACCOUNTNAME("[%s] %s via Talmevex", 2),
    RAPIDSHAREEMAIL_UNKNOWN("Unknown via TalmeVex"),
    RECEIVERTABLEMODEL_DOWNLOAD_DATE("Latest download"),
    RECEIVERTABLEMODEL_DOWNLOADS("Download #"),
    RECEIVERTABLEMODEL_NAME("Receiver"),
    REMOTEFILESYSTEM_ONLY_ABSOLUTPATHES_ACCOUNTLOGIN_FOLDER1_FOLDER2_FILE_OR_ACCOUNTLOGIN_FOLDER1_ARE_ACCEPTED("Only Absolutpathes /accountlogin/folder1/folder2/file or /accountlogin/folder1/ are accepted"),
    REMOTEUPLOAD_LOG_FAILED_TRANSFER("Upload of URL %s failed", 1),
    REMOTEUPLOAD_LOG_SUCCESSFULL_TRANSFER("Uploaded url %s", 1),
    /**
     * The REMOTEUPLOAD status keys end in numeric suffixes. Each key is "RSM:::" plus the full
     * name, so the number is part of the key. Only the UNKNOWN variant takes a wildcard.
     */
    REMOTEUPLOAD_MODULES_TRANSFER_REMOTEUPLOAD_STATUS_0("Idle"),
    REMOTEUPLOAD_MODULES_TRANSFER_REMOTEUPLOAD_STATUS_1("Downloading..."),
    REMOTEUPLOAD_MODULES_TRANSFER_REMOTEUPLOAD_STATUS_11("Pending"),
    REMOTEUPLOAD_MODULES_TRANSFER_REMOTEUPLOAD_STATUS_12("Failed: Account is full"),
    REMOTEUPLOAD_MODULES_TRANSFER_REMOTEUPLOAD_STATUS_2("Error: Filesize limit reached"),
    REMOTEUPLOAD_MODULES_TRANSFER_REMOTEUPLOAD_STATUS_3("Error: Download Timeout"),
    REMOTEUPLOAD_MODULES_TRANSFER_REMOTEUPLOAD_STATUS_4("Uploading..."),
    REMOTEUPLOAD_MODULES_TRANSFER_REMOTEUPLOAD_STATUS_5("Successfull"),
    REMOTEUPLOAD_MODULES_TRANSFER_REMOTEUPLOAD_STATUS_7("Error: Upload failed"),
    REMOTEUPLOAD_MODULES_TRANSFER_REMOTEUPLOAD_STATUS_8("Error: URL blacklisted"),
    REMOTEUPLOAD_MODULES_TRANSFER_REMOTEUPLOAD_STATUS_9("Error: Unknown"),
    /**
     * One wildcard, after the colon.
     */
    REMOTEUPLOAD_MODULES_TRANSFER_REMOTEUPLOAD_STATUS_UNKNOWN("Unexpected Error: %s", 1),
    REMOTEUPLOAD_REMOTEUPLOAD("RemoteUpload"),
    REMOVEACCOUNT_MODULES_ACCOUNT_GUI_SIDEBAR_REMOVEACCOUNT_CANCEL("Cancel"),
    REMOVEACCOUNT_MODULES_ACCOUNT_GUI_SIDEBAR_REMOVEACCOUNT_DELETE("Delete"),
    /**
     * The trailing underscore is part of the constant name and therefore of its key.
     */
    REMOVEACCOUNT_MODULES_ACCOUNT_GUI_SIDEBAR_REMOVEACCOUNT_MESSAGE_("Do you really want to delete this account."),
    REMOVEACCOUNT_MODULES_ACCOUNT_GUI_SIDEBAR_REMOVEACCOUNT_SHORT_DESCRIPTION("Remove Account"),
    REMOVEACTION_ARCHIVELIST("Remove"),
    REMOVEACTION_ARCHIVELIST_ASK("Remove %s E-Mails?", 1),
    REMOVETRANSFERABLE_MODULES_TRANSFER_GUI_SIDEBAR_TOOLBAR_REMOVETRANSFERABLE_SHORT_DESCRIPTION("Remove Selected Transfer"),
    RENAMEACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_EDITACTION_EDITACTION("Edit file"),
    RENAMEACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_RENAMEACTION_RENAMEACTION("Rename"),
    RENAMEACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_COPY_HASH("Copy MD5-Hash"),
    RENAMEACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_REPLACEACTION_REPLACEACTION("Replace"),
    RENAMETREEFOLDERACTION_RENAME_NEW_NAME_DIALOG_TITLE("Please enter the new Name."),
    RENAMETREEFOLDERACTION_RENAME_WARNING_ALIAS_CHANGE_MESSAGE("You started to edit the name of an account.\r\nDo you really want to edit the account's username/alias?"),
    RENAMETREEFOLDERACTION_RENAME_WARNING_ALIAS_CHANGE_TITLE("Really change alias?"),
    REPORT_ERROR_SUPPORT("Report an error"),
    REPORT_ERROR_TITLE("Bugreport"),
    RESTART_REQUIRED("Restart required!\r\nRestart TalmeVex Manager now?"),
    RESYNCHACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_RESYNCHACTION_RESYNCHACTION("Synchronize"),
    RETRYACTION_MODULES_TRANSFER_GUI_TABLE_CONTEXTMENU_RETRYACTION("Retry"),
    /**
     * One wildcard, the folder.
     */
    RFSDIRECTORY_COULD_NOT_DELETE_FOLDER("Could not delete Folder %s. Folder is NOT empty", 1),
    RFSDIRECTORY_CREATED("Created %s", 1),
    RFSDIRECTORY_DELETED("Deleted %s", 1),
    /**
     * The moved and renamed messages take two wildcards each, source first and target second. The
     * RFSFILE keys further down repeat the same pairs.
     */
    RFSDIRECTORY_MOVED("Moved %s to %s", 2),
    RFSDIRECTORY_RENAMED("Renamed %s to %s", 2),
    RFSDIRECTORY_RFSFILE("RFSFile %s does not belong to parent %s", 2),
    /**
     * The \r\n puts the error text, which is the only wildcard, on its own line.
     */
    RFSDIRERECTORY_MKDIR_ERROR("The following error occured while creating a directory:\r\n%s", 1),
    RFSDIRERECTORY_MKDIR_ERROR_UNKNOWN("Could not create Folder."),
    RFSFILE_DELETED("Deleted %s", 1),
    RFSFILE_MOVED("Moved %s to %s", 2),
    RFSFILE_RENAMED("Renamed %s to %s", 2),
    RFSTRASH_EMPTY_TRASH("Empty Trash "),
    RSDOWNLOAD_COPYRIGHT_VIOLATION("Copyright Violation"),
    RSDOWNLOAD_COULD_NOT_RENAME_PART_FILE("Could not rename part-file"),
    RSDOWNLOAD_DOWNLOAD_OF_SECURED_AND_LOGGED_TS_NOT_SUPPORTED("Download of secured and logged TS not supported"),
    RSDOWNLOAD_DOWNLOAD_OF_SECURED_TS_NOT_SUPPORTED("Download of secured TS not supported"),
    RSDOWNLOAD_FILE_HAS_REACHED_ANONYMOUS_DOWNLOAD_LIMIT("File has reached Anonymous Download Limit"),
    RSDOWNLOAD_FILE_NOT_FOUND("File Not Found"),
    RSDOWNLOAD_HASHCHECK_FAILED("HashCheck failed!"),
    RSDOWNLOAD_HASHCHECK_NOT_POSSIBLE("HashCheck not possible!"),
    /**
     * Values ending in ": " put a colon and a space before anything concatenated after them; the
     * separator belongs to the value.
     */
    RSDOWNLOAD_LOCALFILE_ALREADY_EXISTS("localFile already exists: "),
    RSDOWNLOAD_LOCALFILE_COULD_NOT_BE_REMOVED("localFile could not be removed: "),
    RSDOWNLOAD_LOCALFILE_IS_INVALID("localFile is invalid"),
    RSDOWNLOAD_LOCALFILE_SKIPPED("File already exists. Skip!"),
    RSDOWNLOAD_RESUME_NOT_POSSIBLE_FILE_IS_FINISHED("Resume not possible.File is finished: "),
    RSDOWNLOAD_SERVER_TEMP_NOT_AVAILABLE("Server temp. not available"),
    RSREMOTEUPLOAD_ERROR_WHILE_ADDING_URLS_NULL("Error while adding urls. NUll"),
    RSREMOTEUPLOAD_ERROR_WHILE_ADDING_URLS_TO_MANY("Error while adding urls.To Many"),
    RSREMOTEUPLOAD_SETTING_ENTRY_IS_ONLY_ALLOWED_IN_INIT_STATE("Setting entry is only allowed in INIT_STATE"),
    RSUPLOAD_ERROR_FORBIDDENFILE("Forbidden file"),
    /**
     * The byte limit is literal text with no wildcard.
     */
    RSUPLOAD_FILE_TOOBIG("Filesizes over 2000.000.000 bytes are not supported!"),
    RSUPLOAD_FINAL_HASHCHECK_FAILED("Final HashCheck failed!"),
    RSUPLOAD_HASHCHECK_FAILED("HashCheck failed!"),
    RSUPLOAD_INVALID_RESUMEPOSITION("Invalid resumePosition"),
    RSUPLOAD_INVALID_SERVER_RESPONSE("Invalid server response: "),
    RSUPLOAD_LOCALFILE_INVALID("localFile invalid"),
    RSUPLOAD_SERVER_DID_NOT_ACKNOWLEDGE_THE_COMPLETED_UPLOAD_REQUEST("Server did not acknowledge the completed upload request: "),
    /**
     * Unlike most multi-line values, this one ends in a single \n rather than \r\n.
     */
    RSUPLOAD_SERVER_DID_NOT_SAVE_ALL_DATA_WE_SENT_N("Server did not save all data we sent:\n"),
    RSUPLOAD_SERVER_DID_NOT_SEND_OUR_KILLCODE("Server did not send our killcode: "),
    RSUPLOAD_SERVER_DID_NOT_SEND_STATUS("Server did not send status: "),
    RSUPLOAD_SERVER_RESULT_DID_NOT_CONTAIN_A_FILE_ID("Server result did not contain a file ID: "),
    RSUPLOAD_SERVER_RESULT_DID_NOT_SEND_REMOTESIZE("Server result did not send remoteSize: "),
    SEARCHACTION_MODULES_EXPLORER_GUI_TOOLBAR_SEARCHACTION_SHORT_DESCRIPTION("Search for files"),
    SEARCHACTION_SEARCH_QUERY_ERROR("Search query error"),
    SELECTACTION_GUI_COPYCUTPASTE_SELECTACTION("Select all"),
    /**
     * The two \r\n pairs leave a blank line before the prompt.
     */
    SENDBUGREPORT_MESSAGE("Please help us improving our service.\r\n\r\nIf you want to add a comment or problem description to the report, please enter it here:"),
    SENDERPANEL_ERROR_DIALOG_MESSAGE("There are not E-Mail addresses in archive"),
    SENDERPANEL_ERROR_DIALOG_TITLE("Warning!"),
    SENDERROR_INCORRECT_TERMINATE("TalmeVex Manager has been terminated incorrectly, or crashed.\r\nPlease send the errorlog to inform us about this problem."),
    SENDERROR_MESSAGE("An error occured while executing TalmeVex Manager.\r\nPlease help us improving our service an upload the errorlog.\r\n\r\nIf you want to add a comment or problem description to the report, please enter it here:"),
    SENDERROR_SEND("Send"),
    SENDERROR_SENDNOT("Do not send"),
    SENDERROR_THANKYOU("Thank you!\r\nWe will care about the problem."),
    SENDERROR_TITLE("Error Report"),
    SENDERROR_VIEWLOG("Show Report"),
    SENDTO_ABSOLUTE_FILEPATH("Absolute Filepath"),
    SENDTO_UPLOAD_NOT_POSSIBLE_PLEASE_ENTER_AT_LEAST_ONE_ACCOUNT("Upload not possible. Please enter at least one account"),
    SENDTO_UPLOADS_A_FILE_TO_TALMEVEX_AND_COPIES_THE_RESULTING_URL_TO_CLIPBOARD("Uploads a file to Talmevex and copies the resulting url to clipboard"),
    SETTINGSPANEL_DIALOG_MSG_RESETTED_DIALOGS("Resetted all 'Do you really want to...' dialogs."),
    SETTINGSPANEL_PROXY_HOST("Proxy Host"),
    SETTINGSPANEL_PROXY_PASS("Password"),
    SETTINGSPANEL_PROXY_PORT("Proxy Port"),
    SETTINGSPANEL_PROXY_TYPE("Proxy Type"),
    SETTINGSPANEL_PROXY_USER("Username"),
    SETTINGSPANEL_RESET_DIALOGS("Reset dialogs"),
    SETTINGSPANEL_RESET_DIALOGS_BUTTON("Reset"),
    SETTINGSPANEL_RESET_DIALOGS_TOOLTIP("Reset all 'Do you really want to...' dialogs"),
    SETTINGSPANEL_TITLE_LANGUAGE("Language"),
    SETTINGSPANEL_TITLE_OUTLOOK("Outlook Connector"),
    SETTINGSPANEL_TITLE_PROXY("Proxy"),
    SETTINGSPANEL_TITLE_UI("User Interface"),
    SETTINGSPANEL_TITLE_UPLOAD("Upload"),
    SETTINGSPANEL_USE_OULOOK("Use Accounts and import Contacts"),
    /**
     * The seven SIDEBARINFOHANDLER texts reappear word for word under TABLEINFOPANELHANDLER names,
     * but each is an independent key.
     */
    SIDEBARINFOHANDLER_ACCOUNTROOT_COLLECTOR("Account Rootdirectory"),
    SIDEBARINFOHANDLER_ACCOUNTROOT_PREMIUM("Account Rootdirectory"),
    SIDEBARINFOHANDLER_ELEMENTS("Total elements"),
    SIDEBARINFOHANDLER_FILES("Files"),
    SIDEBARINFOHANDLER_FOLDER("Remote Folder"),
    SIDEBARINFOHANDLER_FOLDERS("Folders"),
    SIDEBARINFOHANDLER_PATH("Path"),
    SIDEBARTREERENDERER_MODULES_EXPLORER_GUI_SIDEBAR_SIDEBARTREERENDERER_SIDEBARTREERENDERER_TRASH("Recycle"),

    STARTSTOPALLACTION("Pause Transfers"),
    STARTSTOPALLACTION_PAUSE("Pause Autotransfer"),
    STARTSTOPALLACTION_PLAY("Start Autotransfer"),
    /**
     * Ends in ": ", like the other values meant to be followed by more text.
     */
    STARTUPCOMMANDHANDLER_UNKNOWN_COMMAND("Unknown command: "),
    STATUSBAR_GUI_STATUSBAR_STATUSBAR_STATUSBAR_RAPIDDEVS("Visit Acme Tools Homepage"),
    STATUSBAR_HELP_TOOLTIP("Get Quickhelp about all interactive buttons here."),
    STATUSCOLUMN_ABUSED("Copyright infringement"),
    STATUSCOLUMN_INCOMPLETE_UPLOAD("Incomplete Upload"),
    STATUSCOLUMN_INVALID_IMAGE("Invalid Image"),
    SYNCHACTION_MODULES_EXPLORER_GUI_TOOLBAR_SYNCHACTION_SHORT_DESCRIPTION("Synchronize Accounts"),
    TABLEINFOPANELHANDLER__RFSFILE_DECS("Remote File"),
    /**
     * One wildcard, inside the parentheses. The double underscore in the name is kept in the key.
     */
    TABLEINFOPANELHANDLER__VIRTUALFILE_DECS("Virtual File (%s)", 1),
    TABLEINFOPANELHANDLER_ACCOUNTROOT_COLLECTOR("Account Rootdirectory"),
    TABLEINFOPANELHANDLER_ACCOUNTROOT_PREMIUM("Account Rootdirectory"),
    TABLEINFOPANELHANDLER_ELEMENTS("Total elements"),
    TABLEINFOPANELHANDLER_FILES("Files"),
    TABLEINFOPANELHANDLER_FOLDER("Remote Folder"),
    TABLEINFOPANELHANDLER_FOLDERS("Folders"),
    TABLEINFOPANELHANDLER_PATH("Path"),
    TABLEMODEL_DOWNLOAD("Download #"),
    TABLEMODEL_FILEEXPIRE("Expire Warner"),
    TABLEMODEL_LATEST_DOWNLOAD("Latest Download"),
    TABLEMODEL_NAME("Name"),
    TABLEMODEL_SIZE("Size"),
    TABLEMODEL_STATUS("Status"),
    TABLEMODEL_TRAFFICSHARE("TrafficShare"),
    TABLEMODEL_TYPE("Type"),
    TABLEMODEL_UPLOAD_DATE("Upload date"),
    TABLEMODEL_UPLOADERIP("Uploader IP"),
    TABLEPANE_TITLE("Sending E-Mails"),
    TORSMLINKACTION_DIALOG_ASK_COMMENT("Please enter comment"),
    TORSMLINKACTION_DIALOG_ASK_COMMENT_DEFAULT("Created by RSM"),
    /**
     * One wildcard, after the colon.
     */
    TORSMLINKACTION_LOG_CREATED_RSMLINK("Created RSM link: %s", 1),
    TORSMLINKACTION_TITLE("to rsm:// link"),
    TRAFFICSHAREACTION_SECURED_LIMITED_WARNING("You selected Secured and Restricted TrafficShare. \r\nThese files cannot be downloaded the usual way anymore.\r\nSecured TrafficShare Links need an expiredate.\r\nRestricted TrafficShare Links need a destination Account ID.\r\n\r\nSet required information in exportsettings."),
    /**
     * The <ID> and <Filename> in angle brackets are plain text; this value has no <html> wrapper.
     */
    TRAFFICSHAREACTION_SECURED_WARNING("Secured TrafficShare files have an expire date. \r\nNormal (talmevex.com/files/<ID>/<Filename>) links will not work any longer."),
    TRAFFICSHAREACTION_SECURED_WARNING2("You selected Secured TrafficShare. \r\nThese files cannot be downloaded the usual way anymore.\r\nSecured TrafficShare Links need an expiredate.\r\n\r\nSet required information in exportsettings."),
    TRANSFERCONTENTTOOLBAR_DOWNLOAD("Download"),
    TRANSFERCONTENTTOOLBAR_MAXIMUM_TRANSFERSPEED("maximum Transferspeed"),
    TRANSFERCONTENTTOOLBAR_OPEN_TRANSFER_SETTINGS("Open Transfer Settings"),
    TRANSFERCONTENTTOOLBAR_PARALLEL_TRANSFERS("parallel Transfers"),
    TRANSFERCONTENTTOOLBAR_REPLACE("Replace with"),
    TRANSFERCONTENTTOOLBAR_SETTINGS("Transfersettings"),
    TRANSFERCONTENTTOOLBAR_TOOLTIP_MAXDOWNLOADSPEED("Limit the used download bandwith"),
    TRANSFERCONTENTTOOLBAR_TOOLTIP_MAXUPLOADSPEED("Limit the used upload bandwith"),
    TRANSFERCONTENTTOOLBAR_TOOLTIP_PARALELLDOWNLOADS("Set amount of simultanous downloads"),
    TRANSFERCONTENTTOOLBAR_TOOLTIP_PARALLELUPLOADS("Set amount of simultanous uploads"),
    TRANSFERCONTENTTOOLBAR_TOTAL_DOWNLOAD("Total Download"),
    TRANSFERCONTENTTOOLBAR_TOTAL_UPLOAD("Total Upload"),
    TRANSFERCONTENTTOOLBAR_UPLOAD("Upload"),
    TRANSFERCONTROLLER_COULD_NOT_ADDDOWNLOADS_NOPREMIUM("Could not add Downloads because there is no Premiumaccount"),
    TRANSFERCONTROLLER_CREATEFOLDERS("Creating folderstructure on server"),
    TRANSFERCONTROLLER_CREATEFOLDERS_TITLE("Create folders"),
    /**
     * Three wildcards: the changed file, the old one in parentheses, and a final detail on its own
     * line after a blank line.
     */
    TRANSFERCONTROLLER_EDIT_UPLOAD_MESSAGE("Detected changes in file %s. Do you want to upload the new file and replace the old one (%s)?\r\n\r\n(%s)", 3),
    TRANSFERCONTROLLER_EDIT_UPLOAD_TITLE("Upload Changes?"),
    /**
     * One wildcard, before the closing period. TRANSFERCONTROLLER_START_SINGLETRANSFER has the
     * same form.
     */
    TRANSFERCONTROLLER_PRIORIZED_TRANSFER("Privileged Transfer %s.", 1),
    TRANSFERCONTROLLER_PROACCOUNT_MISSING_FOR_DOWNLOAD("In order to use ot for download, you need to extend the account to RapidPro."),
    TRANSFERCONTROLLER_START_SINGLETRANSFER("Start Transfer of %s.", 1),
    TRANSFERCONTROLLER_WARNING_CALC_FREE_FOLDERSPACE("Calculating free space"),
    TRANSFERMODULEGUI_DOWNLOAD("Download"),
    TRANSFERMODULEGUI_GUI_MODULES_TRANSFERMODULEGUI_GETLABEL("Up- & Download"),
    TRANSFERMODULEGUI_UPLOAD("Upload"),
    TRANSFERMODULEGUI_VIEW_AND_MANAGE_ALL_UPLOADS_DOWNLOADS_AND_REMOTE_UPLOADS("View and manage all uploads, downloads and remote uploads"),
    TRANSFERSIDEBARTREERENDERER_MODULES_TRANSFER_GUI_SIDEBAR_TRANSFERSIDEBARTREERENDERER_ALL("All transfers"),
    TRANSFERSIDEBARTREERENDERER_MODULES_TRANSFER_GUI_SIDEBAR_TRANSFERSIDEBARTREERENDERER_DOWNLOAD("Downloads"),
    TRANSFERSIDEBARTREERENDERER_MODULES_TRANSFER_GUI_SIDEBAR_TRANSFERSIDEBARTREERENDERER_REMOTE("Remote Uploads"),
    TRANSFERSIDEBARTREERENDERER_MODULES_TRANSFER_GUI_SIDEBAR_TRANSFERSIDEBARTREERENDERER_UPLOAD("Uploads"),
    TRANSFERTABLE_DIALOG_RLY_DELETE_TITLE("Are you sure?"),
    /**
     * One wildcard, the number of transfers.
     */
    TRANSFERTABLE_DIALOG_RLY_MESSAGE("Do you really want to remove %s Transfers?", 1),
    TRANSFERTABLEMODEL_ACCOUNT("Account"),
    TRANSFERTABLEMODEL_ADD_DATE("Add Date"),
    TRANSFERTABLEMODEL_DESCRIPTION("Description"),
    TRANSFERTABLEMODEL_DESTINATION("Destination"),
    TRANSFERTABLEMODEL_ETA("Time"),
    TRANSFERTABLEMODEL_NAME("Name"),
    TRANSFERTABLEMODEL_PROGRESS("Progress"),
    TRANSFERTABLEMODEL_SIZE("Size"),
    TRANSFERTABLEMODEL_SPEED("Speed"),
    TRANSFERTABLEMODEL_STATUS("Status"),
    TRANSFERTREE_CONTEXT_DISABLEALL_DOWNLOADS("Disable/Stop all Downloads"),
    TRANSFERTREE_CONTEXT_DISABLEALL_REMOTES("Disable/Stop all Remoteuploads"),
    TRANSFERTREE_CONTEXT_DISABLEALL_UPLOADS("Disable/Stop all Uploads"),
    TRANSFERTREE_CONTEXT_ENABLEALL_DOWNLOADS("Enable/Start all Downloads"),
    TRANSFERTREE_CONTEXT_ENABLEALL_REMOTES("Enable/Start all Remoteuploads"),
    TRANSFERTREE_CONTEXT_ENABLEALL_UPLOADS("Enable/Start all Uploads"),
    UNDELETEACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_UNDELETEACTION_UNDELETE("Restore"),
    UNDELETEACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_UNDELETEACTION_UNDELETEALL("Restore all"),
    UPDATENOTIFIER_OK("Update"),
    /**
     * One wildcard, the version that follows "v.".
     */
    UPDATENOTIFIER_SUCCESSFULL_MESSAGE("You updated successfully to TalmeVex Manager v.%s", 1),
    UPDATENOTIFIER_SUCCESSFULL_TITLE("Update successful"),
    UPDATENOTIFIER_UPDATE_ERROR("Update error!"),
    UPDATENOTIFIER_UPDATE_ERROR_MESSAGE("Update failed!\r\nPlease visit http://www.acmetools.example to download new Version manually!"),
    UPDATENOTIFIER_UPDATE_NOT_AVAILABLE("No new updates available!"),
    UPDATENOTIFIER_UPDATE_RESTART("Download of update finished, restart now?"),
    UPDATENOTIFIER_UPDATE_RESTART_NEEDED("Please restart your System to finish the installation."),
    UPDATER_CONNECTING("Downloading..."),
    UPDATER_DOWNLOAD_CANCELED("Update failed. Canceled by user!"),
    UPDATER_DOWNLOAD_MESSAGE("TalmeVex Manager is now downloading the new version.\r\nPlease wait until the download has finished."),
    UPDATER_DOWNLOAD_TITLE("Downloading Update"),
    UPDATER_ERROR_CANNOT_DOWNLOAD("No Connection to Updateserver. Try again later!"),
    UPDATER_ERROR_HASH("Download of update failed. Try again!"),
    UPDATER_INSTALL_LATER("Ask me later"),
    UPDATER_INSTALL_NOW("Install Now"),
    UPDATER_UPDATE_AVAILABLE("Update downloaded"),
    UPDATER_UPDATE_AVAILABLE2("Update available"),
    UPDATER_UPDATE_READY_TO_INSTALL("An Update is ready for installation."),
    UPLOAD__STOPPED_TRANSFER(": Stopped Transfer "),
    UPLOAD_LOG_FAILED_TRANSFER("Upload of URL %s failed", 1),
    UPLOAD_LOG_SUCCESSFULL_TRANSFER("Uploaded url %s", 1),
    UPLOAD_MODULES_TRANSFER_UPLOAD_ONRSUPLOADEVENT_FAILED("Failed"),
    UPLOAD_MODULES_TRANSFER_UPLOAD_ONRSUPLOADEVENT_STARTED("Upload running"),
    UPLOAD_MODULES_TRANSFER_UPLOAD_ONRSUPLOADEVENT_SUCCESSFULL("Successfull"),
    UPLOAD_TERMINATE_CONNECTION("Closing Connection"),
    UPLOAD_TIMEOUT("Connection broken"),
    UPLOAD_TRAFFICSHARE_FAILED("AutoTrafficShare blocked by AntiHack"),
    UPLOAD_UPLOAD("Upload"),
    UPLOAD_UPLOAD_FAILED("Upload failed: "),
    /**
     * Like ACCOUNTDETAILS_DATEFORMAT, this value is a date pattern and not prose, so a translation
     * has to remain a pattern.
     */
    UPLOADDATECOLUMN_FORMATTER("dd.MM.yy HH:mm"),
    WEBINSTALL_MESSAGE("TalmeVex Manager now downloads the latest updates."),
    WEBINSTALL_TITLE("Installation: Download latest updates."),
    WEBINSTALL_WAIT("Please wait until installation has finished."),

    /**
     * From here to the end the constants are not kept in name order. Declaration order only sets
     * the sequence of values(), which fixes the report order and decides which constant
     * commentOutUnusedKeys treats as last.
     */
    APIQUEUEACTION_ERROR_APIUNKNOWN_HOST("Connection to TalmeVex is temporarily not possible. Please try again later.\r\n\r\nError description: Cannot resolve api.talmevex.com"),
    LAUNCHER_ERRORREPORT_EMAIL("Please enter an E-mail address to allow our support to contact you."),
    LAUNCHER_ERRORREPORT_EMAIL_SHORT("E-Mail"),
    LAUNCHER_ERRORREPORT_DEFAULT("I did not notice any errors. Everything worked fine"),
    /**
     * The "-= PLEASE WAIT =-" decoration and the double space before it are part of the value.
     */
    GUI_FRAME_TITLE_WAITING("TalmeVex Manager  -= PLEASE WAIT =-"),
    ACCOUNTCONTROLLER_ACCOUNT_LOCKED("Login failed. Account locked."),
    /**
     * One wildcard, the account.
     */
    ACCOUNTCONTROLLER_ACCOUNT_LOCKED_AND_REMOVED("Account %s locked and removed. Please feel free to contact us if you have questions.", 1),

    ACCOUNTROOT_ERROR_SYNCFAILED("Error: Sync failed..."),

    /**
     * The %s follows the error code text, after a blank line.
     */
    RSDOWNLOAD_HASHCHECK_NOT_POSSIBLE2("Could not verify downloaded file.\r\n\r\nErrorcode: Hashcheck failed. %s", 1),

    /**
     * The three upload auto-remove choices have the same texts as the download choices further
     * down, but they are separate keys.
     */
    SETTINGSPANEL_AUTOREMOVE_UPLOADS_NEVER("never"),
    SETTINGSPANEL_AUTOREMOVE_UPLOADS_ON_CLOSE("on exit"),
    SETTINGSPANEL_AUTOREMOVE_UPLOADS_IMMEDIATELLY("immediatelly"),
    SETTINGSPANEL_UPLOAD_AUTOREMOVE("Remove successful Uploads"),

    ACCOUNTCONTROLLER_ACCOUNT_INVALID_AND_REMOVED("Login for account %s invalid. Removed account.", 1),

    /**
     * Same layout as RSDOWNLOAD_HASHCHECK_NOT_POSSIBLE2: the message, a blank line, then the error
     * code as the one wildcard.
     */
    ACCOUNTNEW_ERROR2("Could not add account.\r\n\r\nErrorcode: %s", 1),
    ACCOUNT_LOGINS_INVALID("Login or password wrong"),
    ACCOUNTNEW_PASSWORD_WRONG("Account found, but password is wrong"),
    /**
     * One wildcard, the username.
     */
    ACCOUNTNEW_USERNAME_IN_USE2("Username %s is already in use!", 1),
    ACCOUNTNEW_ERROR_PASS_DONOTEQUAL("Passwords do not equal!"),
    ACCOUNTNEW_ACCOUNT_PASSWORD_VERIFY("Repeat Password"),
    ACCOUNTNEW_CREATE("Create"),

    ACCOUNTCONTROLLER_ADDACCOUNT_WRONG_PASSWORD_SEND("Send password"),
    ACCOUNTCONTROLLER_ADDACCOUNT_WRONG_PASSWORD_SEND_MESSAGE("Enter E-Mail address of your account."),

    /**
     * Three wildcards: files, folders, then the total.
     */
    EXPLORERTABLE_CONTEXTINFOSTRING("%s file(s), %s folder(s), Total: %s", 3),
    RSMTRAYICON_TOOLTIP("TalmeVex Manager 2"),
    RSMTRAYICON_POPUP_BT_EXIT("Exit"),
    RSMTRAYICON_POPUP_BT_HIDE("Minimize to tray"),
    RSMTRAYICON_POPUP_BT_SHOW("Maximize"),

    /**
     * The double space before "if" is part of the value.
     */
    APIQUEUE_MSG_IP_BLOCKED2("Please wait a few minutes. \r\nThere were to many requests from your connection to our servers.\r\nThis ban will be lift automatically after a few minutes.\r\n\r\nDo not hesitate to contact our support team  if this problem occurs regularly."),
    SETTINGSPANEL_TITLE_DOWNLOAD("Download"),
    SETTINGSPANEL_AUTOREMOVE_DOWNLOADS_NEVER("never"),
    SETTINGSPANEL_AUTOREMOVE_DOWNLOADS_ON_CLOSE("on exit"),
    SETTINGSPANEL_AUTOREMOVE_DOWNLOADS_IMMEDIATELLY("immediatelly"),
    SETTINGSPANEL_DOWNLOAD_AUTOREMOVE("Remove successful Downloads"),
    SETTINGSPANEL_USE_SSL("Secured Connection"),
    SETTINGSPANEL_USESSL_ENABLED("SSL enabled"),
    SETTINGSPANEL_USESSL_DISABLED("SSL disabled"),
    /**
     * Line breaks split the message into three lines; there are no wildcards.
     */
    AESENCRYPTIOPNTESTFAILED("We noticed, that your Java Installation is damaged.\r\nPlease uninstall all Java versions, and install the latest one from \r\nhttp://www.java.com/download/!"),
    ACCOUNTDETAILS_LABEL_SSLDOWNLOAD("Force SSL download"),
    DOWNLOAD_ERROR_NO_SECURE_CON("This is no secure connection! You enabled forced SSL downloading. Please enable SSL download in general settings."),
    STATUSBAR_SSL_TOOLTIP_ENABLED("Secured SSL Download & Communication enabled"),
    STATUSBAR_SSL_TOOLTIP_DISABLED("Secured SSL Download & Communication disabled"),
    UPDATENOTIFIER_SUCCESSFULL_DIALOG_CHANGELOG("Show changes"),
    ERRORMESSAGE_EMAIL_INVALID("E-Mail invalid"),
    CHANGELOGDIALOG_NEWS_TITLE("RSM 2 Update News"),
    CHANGELOGDIALOG_PRIVACY("Maximum download privacy."),
    CHANGELOGDIALOG_SPY("No spying possible!"),
    /**
     * The rate of 3 Rapids per GB is literal text here and also in
     * ACCOUNTDETAILS_SSL_TRAFFICWARNER_MESSAGE, so the two need editing together.
     */
    CHANGELOGDIALOG_COSTS("SSL download traffic will be billed with 3 additional Rapids per GB."),
    RFS_TRANSFER_WARNIFAUTOPAUSE_TITLE("Autotransfer disabled"),
    /**
     * Escaped quotes put plain double quotes around the section name in the value.
     */
    RFS_TRANSFER_WARNIFAUTOPAUSE_MESSAGE("Your transfer(s) will not start automatically, because autostart is disable.\r\nSwitch do \"Up & Download\" to start your transfer(s)"),
    TABLEMODEL_ID("File ID"),
    TABLEMODEL_HASH("File MD5 Checksum"),
    DOWNLOAD_ONRSDOWNLOADEVENT_SUCCESSFULL_WITHOUTHASHCECK("Successfull (Hashceck not possible)"),
    ACCOUNTDETAILS_SSL_TRAFFICWARNER_TITLE("Force SSL?"),
    ACCOUNTDETAILS_SSL_TRAFFICWARNER_MESSAGE("Do you really want to use secured SSL connections where possible?\r\n\r\nPlease note: Downloading with SSL costs you 3 additional Rapids per GB"),
    /**
     * Three wildcards, one per line: gender, age, country.
     */
    RC_SIDEBARPROFILEPANEL_PROFILETEXT("Gender: %s\r\nAge: %s\r\nCountry: %s", 3),
    RC_CONTACT_NICKNAME("Please enter your Nickname here!"),
    RC_CONTACT_INVITECODE("Please enter your Invitecode here!"),
    ACCOUNTDETAILSPREMIUM_EXTENDPRO_MONTHORYEAR_DIALOG_TITLE("Extend account: Month or Year?"),
    ACCOUNTDETAILSPREMIUM_EXTENDPRO_MONTHORYEAR_DIALOG_MESSAGE("Please choose wether you want to extend your account for one month, or a full year.\r\nExtening for one year grants you access to BETA features."),
    /**
     * The month and year options carry their quantities and prices as literal text, with " | "
     * between the fields.
     */
    ACCOUNTDETAILSPREMIUM_EXTENDPRO_MONTHORYEAR_DIALOG_OPTION_MONTH("1 Month | 150 GB Traffic | 50 GB Storage | 495 Rapids"),
    ACCOUNTDETAILSPREMIUM_EXTENDPRO_MONTHORYEAR_DIALOG_OPTION_YEAR("1 Year | 1800 GB Traffic | 50 GB Storage | 5499 Rapids"),
    ACCOUNTDETAILS_TYPE_VIP("Vip"),
    GIVERAPIDS_DIALOG_CONTACT_TYPE_FILE_ID("URL or File ID"),
    GIVERAPIDS_DIALOG_CONTACT_TYPE_ACCOUNTID("Account ID"),
    GIVERAPIDS_DIALOG_CONTACT_TYPE_PUBLIC_ID("Public ID"),
    GIVERAPIDS_DIALOG_CONTACT_TYPE_ADDTIME("RapidContacts ID"),
    // Rapid Contacts
    SIDEBARCONTACTSPANEL_NOTHINGFOUND("Could not found anyone in your contactlist.\r\nTry to search for new contacts."),
    SEARCHDIALOG_TITLE("Find new contacts"),
    SEARCHDIALOG_START_SEARCH_BUTTON("Start Search"),
    SEARCHDIALOGRESULTTABLEMODEL_COLUMN_NAME("Name"),
    SEARCHDIALOGRESULTTABLEMODEL_COLUMN_COUNTRY("Country"),
    SEARCHDIALOGRESULTTABLEMODEL_COLUMN_NAMEFEE("Contactfee"),
    SEARCHDIALOG_NO_RESULTS("No contacts found"),
    /**
     * One wildcard, the number before "years".
     */
    PROFILEPANELSMALL_AGE("%s years", 1),
    PROFILEPANELSMALL_GENDER_MALE("Male"),
    PROFILEPANELSMALL_GENDER_FEMALE("Female"),
    SEARCHDIALOGRESULTTABLEMODEL_COLUMN_GENDER("Gender"),
    SEARCHDIALOG_ADD_CONTACT("Add Contact"),
    SEARCHDIALOG_ADD_CONTACT_NOTFOUND("No such contact found!"),
    RCACCOUNTCONTROLLER_ADDACCOUN_TITLE("Add '%s' to contacts", 1),
    /**
     * One wildcard, the fee. FEEISSUESEND2 on the next line has the same single-wildcard form.
     */
    RCACCOUNTCONTROLLER_ADDACCOUN_FEEISSUESEND("You do not have enough rapids left to pay the contactfee of %s rapids!", 1),
    RCACCOUNTCONTROLLER_ADDACCOUN_FEEISSUESEND2("You do not want to pay the contactfee of %s rapids!", 1),
    /**
     * Two wildcards: the contact name first, the fee second.
     */
    RCACCOUNTCONTROLLER_ADDACCOUN_FEEISSUE("You cannot add '%s' to your contactlist.\r\nYou do not have enough rapids left to pay the contactfee of %s rapids!", 2),
    /**
     * The order differs from FEEISSUE: here the fee comes first and the contact second, and
     * arguments must be passed in that order.
     */
    RCACCOUNTCONTROLLER_ADDACCOUN_FEEPAY("Are you willing to pay %s rapids in order to add %s to your contact list?", 2),
    RCACCOUNTCONTROLLER_ADDACCOUN_FEEPAYSURE("This contact demands a fee to contact him.\r\nAre you willing to give him %s Rapid(s)?", 1),
    RCACCOUNTCONTROLLER_ADDACCOUN_MESSAGE("Please write a short message to '%s'", 1),
    /**
     * One wildcard, the contact name after "Hello".
     */
    RCACCOUNTCONTROLLER_ADDACCOUN_DEFAULT("Hello %s, I just added you to my contact list", 1),
    RCACCOUNTCONTROLLER_ADDACCOUN_SEND("Add Contact"),
    /**
     * The single quotes around the wildcard are literal.
     */
    PRFILEPANELSMALL_CONTACTFEE("Contact fee: '%s' Rapid(s)", 1),
    CONTACTSTREE_MENU_ADDCONTACT("Add new contact"),
    CONTACTSTREE_MENU_ADDCATEGORY("Add new category"),
    /**
     * One wildcard, the contact inside literal single quotes.
     */
    CONTACTSTREE_MENU_MOVECONTACT("Move '%s' into", 1),
    CONTACTSTREE_MENU_HIDE_OFFLINE("Hide offline contacts"),
    CONTACTSTREE_MENU_HIDE_EMPTYCAT("Hide empty categories"),
    CONTACTSTREE_MENU_DISPUTE("Mark evil"),
    /**
     * The wildcard is directly followed by a literal "'s".
     */
    CONTACTSTREE_MENU_DISPUTE_MSG("Do you want to increase %s's fee dispute counter by 1?", 1),
    CONTACTSTREE_POPUP_RLY_REMOVE_CONTACT("Really remove contact '%s'?", 1),
    CONTACTSTREE_POPUP_RLY_REMOVE_CATEGORY("Really remove category '%s'?", 1),
    CONTACTSTREE_MENU_NOTIFY("Send notification"),
    CONTACTSTREE_MENU_NOTIFY_MSG("TalmeVex will send an e-mail to your contact '%s', alerting him that you want to talk to him.", 1),
    RCCONTACTPANEL_NO_CHATPARTNER("Please choose a contact from the left"),
    SIDEBARCONTACTSPANEL_UNFOCUS_SEARCHTEXT("Search for contacts..."),
    PROFILEDIALOG_UNKNOWN("Please choose..."),
    PROFILEDIALOG_MALE("male"),
    PROFILEDIALOG_FEMAILE("female"),
    PROFILEDIALOG_BROWSEAVATAR("Upload Avatar"),
    /**
     * An HTML fragment that begins with <br> and has no <html> wrapper, unlike the tooltip values.
     */
    CHATPANEL_MESSAGE_SEND_ERROR("<br><b><u>(MESSAGE COULD NOT BE SENT!)</u></b>"),
    /**
     * A date pattern rather than prose, like ACCOUNTDETAILS_DATEFORMAT. CHATPANEL_TIMEFORMAT on
     * the next line holds the matching time pattern.
     */
    CHATPANEL_DATEFORMAT("dd. MMMM yyyy"),
    CHATPANEL_TIMEFORMAT("hh:mm:ss"),
    /**
     * Two wildcards: the original text first, then the error inside parentheses after a blank
     * line.
     */
    RCCONTROLLER_SEND_ERROR("%s\r\n\r\n(Send error: %s)", 2),
    CHATPANEL_HISTORY_LASTWEEK("Last week"),
    CHATPANEL_HISTORY_LASTMONATH("Last Month"),
    CHATPANEL_HISTORY_ALL("All"),
    CHATPANEL_HISTORY_YESTERDAY("Yesterday"),
    CHATPANEL_HISTORY("Show older messages"),
    GUI_WAITING_FOR_RFS("Synchronizing with TalmeVex"),
    PROFILE_DIALOG_FINDME_EXP("Please enter privat Information about you so that others can find you."),
    CONTACTSTREE_RENDERER_TOOLTIP_MSG_WAITING("New messages waiting"),
    CONTACTSTREE_RENDERER_TOOLTIP_NO_AUTH("User removed you from his contact list"),
    CHATPANEL_SEARCH_DIALOG_TITLE("Search"),
    CHATPANEL_SEARCH_DIALOG_MESSAGE("Search in the chattext"),
    /**
     * One wildcard, directly followed by "'s".
     */
    CONTACT_PROFILEDIALOG("%s's Profile", 1),
    CONTACTPROFILEDIALOG_SAVE("Save notes?"),
    CONTACTPROFILEDIALOG_SAVE_MSG("Do you want to save notes about this profile?"),
    CONTACTPROFILEDIALOG_NOTES_HELP("Add notes to this contact.\r\nThese notes are only visible for you."),
    CONTACT_FEMALE("female"),
    CONTACT_MALE("male"),
    CHANGELOGDIALOG_NEWS_HEADER("TalmeVex connects people"),
    CHANGELOGDIALOG_PRIVACY2("Contact other TalmeVex users"),
    CHANGELOGDIALOG_SPY2("Live Chat!"),
    CHANGELOGDIALOG_COSTS2("Find friends sharing your interests."),
    CONTACTPROFILEDIALOG_FINDME_LABEL("Findme Profile"),
    CONTACTPROFILEDIALOG_PUBLIC_PROFILE("Public Profile"),
    CONTACTPROFILEDIALOG_NOTES("Your Notes"),
    ADDCONTACTDIALOG_TITLE("Add new contact"),
    ADDCONTACTDIALOG_OK("Add contact"),
    ADDCONTACTDIALOG_LBL_ID("Contact for"),
    ADDCONTACTDIALOG_INPUT_HELP("Enter AccountID, Accountname, Link or PublicID"),
    ADDCONTACTDIALOG_LBL_MSG("Message: "),
    ADDCONTACTDIALOG_MESSAGE_HELP("Enter a short message..."),
    /**
     * One wildcard, the contact's name. CHATPANEL_STOPPEDTYPING has the same form.
     */
    CHATPANEL_ISTYPING("%s is typing...", 1),
    /**
     * Mixed-case names pass through name() unchanged, so this key is
     * "RSM:::ProfileDialog_ProfileDialog_TITLE" with the case exactly as written.
     */
    ProfileDialog_ProfileDialog_TITLE("My Profile"),
    ProfileDialog_ProfileDialog_CHOOSE_COUNTRY("Please choose"),
    ProfileDialog_layoutDialogContent_LBL_USERNAME("Username"),
    ProfileDialog_layoutDialogContent_LBL_GENDER("Gender"),
    ProfileDialog_layoutDialogContent_LBL_COUNTRY("Country"),
    ProfileDialog_layoutDialogContent_LBL_YEAROFBIRTH("Year of birth"),
    ProfileDialog_layoutDialogContent_LBL_CFEE("Contact fee(name)"),
    ProfileDialog_layoutDialogContent_PUBLICPROFILE("Public Profile"),
    ProfileDialog_layoutDialogContent_FINDMEPROFILE("Findme Profile"),
    CHATPANEL_STOPPEDTYPING("%s stopped typing...", 1),
    ProfileDialog_layoutDialogContent_LBL_CFEEFILE("Contact Fee(file)"),
    ProfileDialog_layoutDialogContent_LBL_CFEEPUBID("Contact Fee(PublicID)"),
    AddContactQueueAction_doContact_diputedialog_title("Warning!"),
    /**
     * One wildcard, the count at the start.
     */
    AddContactQueueAction_doContact_disputedialog_msg("%s user(s) reported this contact as not trustworthy.\r\nDo you want to add this contact anyway?", 1),
    /**
     * UPLOAD_ERROR_BODY_WRITE and ERROR_BODY_WRITE hold the same text under separate keys.
     */
    UPLOAD_ERROR_BODY_WRITE("Connection broken."),
    ERROR_BODY_WRITE("Connection broken."),
    /**
     * TRANSFERCONTROLLER_RETRY and TRANSFERCONTROLLER_RETRY_WAIT each take one wildcard: the retry
     * number and the wait, respectively.
     */
    TRANSFERCONTROLLER_RETRY("Retry #%s", 1),
    TRANSFERCONTROLLER_RETRY_WAIT("Retry in %s", 1),
    RapidContactGui_RapidContactGui_CONNECTING("Connecting to RapidContacts..."),
    RapidContactGui_RapidContactGui_TITLE("Choose RapidContacts account"),
    SidebarContactsPanel_layoutPanel_BTN_SEARCH("Search"),
    SidebarContactsPanel_layoutPanel_BTN_SEARCH_TOOLTIP("Search online for new contacts"),
    /**
     * One wildcard, the Java version inside the parentheses.
     */
    Launcher_JAVA_WARNING("It seems that your Java Version(%s) is outdated.\r\nPlease Update to latest Java version.", 1),
    /**
     * This is the last constant, and commentOutUnusedKeys anchors its scan on this name. Appending
     * constants after it moves that anchor to the new last entry.
     */
    SettnigsPanel_LANGUAGE_MESSAGE("It seems that you use a inofficial languagefile.\r\nIf you want to help us translating RSM, please send us an E-Mail to translations@mail.example.");

    /**
     * This is per-constant state on a shared enum value. It holds only the unformatted text, is
     * filled lazily by s() and is reset by clearCachedTranslations().
     */
    private String cachedTranslation = null;

    /**
     * Returns the text given in the declaration, independent of the current locale and of
     * cachedTranslation. s(Object...) and buildLocaleReport read the field directly rather than
     * through this getter.
     */
    public String getDefaultTranslation() {
        // This is the built-in text passed to Loc as the fallback with every lookup.
        return defaultString;
    }

    /**
     * Returns 0 for constants declared without a wildcard count.
     */
    public int getWildCardCount() {
        // The count is fixed at construction and is the value that s(Object...) compares against
        // the number of arguments.
        return wildCardCount;
    }

    /**
     * Implements the Translate no-argument accessor. No arguments are supplied, so the text comes
     * back as looked up, with any %s markers left unfilled; s(Object...) with values is the form
     * that fills them.
     */
    @Override
    public String s() {
        // The no-arg Translate method goes through toString(), which calls s(null). The plain
        // lookup therefore always shares the per-constant cache with toString(). Do not make
        // toString() call s(), or the two will recurse without end.
        return toString();
    }

    /**
     * Recursively adds every .java file under f to source, in the order listFiles returns them. f
     * must be an existing, readable directory, because File.listFiles returns null otherwise.
     */
    private static void collectSourceFiles(File f, final ArrayList<File> source) {
        // Names are tested case-sensitively, so a file named Foo.JAVA is dropped while Foo.java
        // passes.
        File files[] = f.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                // Directories are accepted whatever their name so that the recursion below can
                // descend into them. Among plain files, only names ending in ".java" pass.
                if (name.endsWith(".java") || new File(dir, name).isDirectory()) {
                    // A name such as "Main.java" returns true here, and so does any subdirectory
                    // name, even one without that suffix.
                    return true;
                }
                // Everything else, such as a .class or .txt file, is excluded.
                return false;
            }
        });
        // java.io.File specifies no order for listFiles, so the collection order can differ
        // between systems and file systems.
        for (File file : files) {
            // Directories recurse instead of being added, so source ends up holding only .java
            // files.
            if (file.isDirectory()) {
                // The recursion goes as deep as the directory nesting under the starting folder.
                collectSourceFiles(file, source);
            } else {
                source.add(file);
            }
        }
    }

    /**
     * Returns a codestring that contains all values of the translationkeys RSM
     * class
     */
    public static String buildLocaleReport() {

        // The report is built in memory and returned; this method writes it nowhere.
        StringBuilder sb = new StringBuilder();
        // The header line holds the current locale. Each entry starts with "\r\n", so the report
        // has no trailing line break.
        sb.append("# RSM Locale: " + Loc.getLocale());
        // create multilineOffset
        int max = 0;
        // First pass: find the longest constant name. Only lengths matter, so a longest name of 25
        // characters gives max 25 whatever the others are.
        for (TranslationKeys entry : values()) {
            max = Math.max(entry.name().length(), max);
        }

        // Second pass, in declaration order, because values() returns constants in the order they
        // are declared. The report therefore follows the source, not alphabetical order.
        for (TranslationKeys entry : values()) {
            // Entries declared with wildcards get a "######NAME-wildcards: N" line just before
            // them, so a translator can see how many %s the value must keep.
            if (entry.wildCardCount > 0) {
                // The marker line starts with hash signs, like the header line, and names the
                // constant whose value follows.
                sb.append("\r\n######");
                sb.append(entry.name());
                sb.append("-wildcards: ");
                sb.append(entry.wildCardCount);
            }
            // The left side is exactly the key that s() looks up: "RSM:::" plus the name.
            sb.append("\r\nRSM:::");
            sb.append(entry.name());
            // Six fixed spaces here plus the padding below make the gap 6 + (max - name length)
            // spaces.
            sb.append("      ");

            // Pads the name to max characters. For example, with max 20 and a 16-character name, 4
            // spaces are added here after the fixed 6, so " = " starts at the same column on every
            // line.
            for (int i = entry.name().length(); i < max; i++) {
                sb.append(" ");
            }
            sb.append(" = ");
            // Carriage returns and line feeds become the two-character sequences \r and \n, so a
            // multi-line value such as
            // ACCOUNTCONTROLLER_ERROR_COULD_NOT_RESTORE_ACCOUNT_NETWORK_CONNECTION stays on a
            // single report line.
            sb.append(Loc.L("RSM:::" + entry.name(), entry.defaultString).replace("\r", "\\r").replace("\n", "\\n"));
            // Each name is also echoed to standard output as the report is built.
            System.out.println(entry.name());
        }
        // The first line is the header; every later line is either a wildcard marker or one key
        // line.
        return sb.toString();
    }

    /**
     * Comments out all Translationkeys which are not used in the source files
     */
    public static void commentOutUnusedKeys(String[] args) {
        ArrayList<File> source = new ArrayList<File>();
        // "src" is a relative path, so it is resolved against the working directory. This only
        // finds sources when run from the directory that holds src.
        collectSourceFiles(new File("src"), source);
        String thisText;
        // Stays null unless some collected file is named TranslationKeys.java.
        File thisFile = null;
        for (File f : source) {
            // The loop does not stop at the first match, so if several files carry this enum's
            // file name, the last one in collection order is the one edited.
            if (f.getName().equals(TranslationKeys.class.getSimpleName() + ".java")) {
                thisFile = f;
            }
        }
        // The try covers reading this file, the scan and the rewrite. Failures while reading the
        // other source files are caught inside readSourceContents and never reach this catch.
        try {
            // The whole source text is held as one string. All edits are applied to it in memory
            // and written back only at the end.
            thisText = IO.readFileToString(thisFile);
            // text after the name of the last enum entry
            int i = thisText.indexOf(values()[values().length - 1].name() + "(\"") + values()[values().length - 1].name().length();
            // afterText begins at the (" that opens the last constant's arguments and runs to the
            // end of the file. It therefore covers the fields, methods and static block but none
            // of the constant declarations. It is taken once, before any edits.
            String afterText = thisText.substring(i);

            // Keyed by File; File equality compares path names, so each collected path maps to its
            // own text.
            HashMap<File, String> map = new HashMap<File, String>();
            // Every collected file is read fully into memory before the scan, so each file is read
            // once rather than once per key.
            readSourceContents(map, source);
            // iterate over all enum entries;
            ENTRY: for (TranslationKeys entry : values()) {
                // Files are tried in collection order, so the file named in the "Found" line is
                // the first match in that order.
                for (File f : source) {
                    // The contains test below is a plain substring test. A use of
                    // TranslationKeys.ACCOUNTNEW_ERROR2 in some file also satisfies the test for
                    // ACCOUNTNEW_ERROR, because that name is a prefix of the longer one.
                    String content = map.get(f);
                    // A key counts as used only where the enum's class name, a dot and the name
                    // appear in some collected source file. The first file that matches ends the
                    // search for that entry.
                    if (content.contains(TranslationKeys.class.getSimpleName() + "." + entry.name())) {
                        System.out.println("Found: " + entry.name() + " : " + f);
                        // found
                        continue ENTRY;
                    }
                }
                // Uses inside this file's own code after the constant list also count. Only keys
                // absent from both the other sources and afterText get commented out.
                if (!afterText.contains(TranslationKeys.class.getSimpleName() + "." + entry.name())) {
                    // File entry not found
                    System.out.println("Not found: " + entry.name());
                    // The pattern is a word boundary, the name and an escaped "(", so it matches
                    // the declaration text "NAME(" but not the tail of a longer constant name.
                    // Only the first such occurrence in the file gets
                    // the "//autofilter: " prefix, which turns that declaration line into a line
                    // comment.
                    thisText = thisText.replaceFirst("\\b" + entry.name() + "\\(", "//autofilter: " + entry.name() + "(");
                }

            }
            // The source file is deleted and then written again with the edited text. Entries are
            // only commented out, never removed.
            thisFile.delete();
            // The text is written in one call after every entry has been checked, so the edits for
            // all unused keys land together.
            IO.writeStringToFile(thisFile, thisText);
        } catch (IOException e) {
            // The IOException is logged and not rethrown, and the method then returns normally.
            Log.exception(e);
        }

    }

    /**
     * Call this after Loc's locale changes. Without it, every constant already read through s() or
     * toString() keeps returning the text from the earlier locale.
     */
    public static void clearCachedTranslations() {
        // Resets the cache on every constant. Calls with arguments never used the cache, so only
        // no-argument lookups change as a result.
        for (TranslationKeys key : values()) {
            key.cachedTranslation = null;
        }
    }

    /**
     * Fills map with the full text of each file in source, keyed by the File.
     */
    private static void readSourceContents(HashMap<File, String> map, ArrayList<File> source) {
        // Files are read in list order, one IO call each.
        for (File f : source) {
            // A failure on one file moves the loop on to the next file.
            try {
                // A file that cannot be read is logged and gets no entry in the map.
                map.put(f, IO.readFileToString(f));
            } catch (IOException e) {
                Log.exception(e);
            }
        }
    }

    static {
        // Enum constants are created before this block runs, because Java initializes statics in
        // textual order and the constants come first. The API default language is taken from Loc's
        // locale once, at class initialization. A later locale change does not reach it through
        // this block.
        TalmeVexApi.setDefaultLanguage(Loc.getLocale());

    }

    /**
     * Assigned only by the constructors and never changed afterwards. It is the fallback passed
     * with every Loc lookup for this constant.
     */
    private String defaultString;
    /**
     * Stays 0 unless the two-argument constructor sets it.
     */
    private int wildCardCount = 0;

    /**
     * Constants built with this constructor keep wildCardCount at 0. They are meant to be read
     * with s() or s() without arguments.
     */
    TranslationKeys(String defaultString) {
        this.defaultString = defaultString;

    }

    /**
     * wildcards should equal the number of %s in defaultString. It is compared with the argument
     * count in s(Object...) and written into the locale report.
     */
    TranslationKeys(String defaultString, int wildcards) {
        this.defaultString = defaultString;
        // Stored as given. Nothing compares it with the %s markers in defaultString at
        // construction; the check happens only in s(Object...).
        this.wildCardCount = wildcards;
    }

    /**
     * Both branches build the same key, "RSM:::" plus name(), so one translation entry serves
     * formatted and plain calls alike.
     */
    public String s(Object... args) {

        // Only a call that supplies arguments is formatted. A null array or an empty one falls
        // through to the cached lookup, so s(new Object[0]) and s(null) return the same text as
        // s().
        if (args != null && args.length > 0) {
            // A mismatch between the argument count and the declared count is only logged at finer
            // level. The text is still formatted with whatever arguments were given.
            if (args.length != wildCardCount) {

                // For example, FOLDERSTRUCTURECREATER_TOMANY, declared with 3, called with 2
                // arguments logs one line and still returns the formatted text.
                Log.L.finer("Wrong wildCardCount in " + this.name() + "!");

            }
            // Formatted results are never cached because they depend on the arguments. Every call
            // with arguments does a fresh lookup.
            return Loc.LF("RSM:::" + this.name(), defaultString, args);
        } else {
            // The first unformatted lookup is kept for the life of the constant. Later calls
            // return it without asking Loc again until clearCachedTranslations() resets it.
            if (this.cachedTranslation != null) {
                return this.cachedTranslation;
            }
            // The lookup key is "RSM:::" plus the constant name, e.g. "RSM:::GUI_FRAME_TITLE", and
            // defaultString is passed along with it. Renaming a constant therefore changes the key
            // that translation files must use.
            this.cachedTranslation = Loc.L("RSM:::" + this.name(), defaultString);
            // Returns the field just set, so the first call and every later cached call hand back
            // the same String object.
            return cachedTranslation;

        }
    }

    /**
     * Marked deprecated, which steers callers toward s() or s(Object...). It still returns the
     * same cached, unformatted text they would get from s().
     */
    @Override
    @Deprecated
    public String toString() {
        // A bare null passed to the Object... parameter arrives as a null array, not as a
        // one-element array holding null. So args is null here and s() takes the cached,
        // unformatted path. Passing no argument at all would resolve to the no-arg s(), which
        // calls back into toString() and never returns.
        return s(null);
    }

}
