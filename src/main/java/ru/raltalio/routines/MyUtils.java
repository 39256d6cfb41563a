/*
 * Holds small helpers: a one-button alert dialog on the given context, inflation of compressed
 * text, removal of stale expansion files, and a day-and-month caption for a date a given number of
 * days from now. Only the dialog and the file cleanup use the instance context; the other two
 * helpers are static.
 */
package ru.raltalio.routines;

import android.app.AlertDialog;
import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.zip.InflaterInputStream;

import ru.raltalio.AppDrevo;
import ru.raltalio.database.DB;

public class MyUtils {

    /**
     * Context used to build dialogs and to reach the application object and its database.
     */
    private final Context mCtx;

    public MyUtils(Context mCtx) {
        this.mCtx = mCtx;
    }

    public void alertDlg(String Title, String Message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mCtx);
        // The OK button has no listener, so pressing it only dismisses the dialog.
        alertDialogBuilder.setTitle(Title).setMessage(Message)
                .setPositiveButton("OK", null);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    //разархивация текста
    public static String myunzip(byte[] data){
        // The input is zlib-compressed data, and the bytes are decoded with the platform default
        // charset. Data that can't be read gives null.
        try {
            ByteArrayInputStream  bArrayInputStream = new ByteArrayInputStream(data);
            InflaterInputStream infStream = new InflaterInputStream(bArrayInputStream);
            InputStreamReader reader = new InputStreamReader(infStream);
            BufferedReader bufReader = new BufferedReader(reader);
            String totStr = "";
            String currStr;
            while ((currStr = bufReader.readLine()) != null) {
                // Each line gets "\n" appended, so line endings are normalised and a non-empty
                // result always ends with a newline; input with no lines gives an empty string.
                totStr += currStr + "\n";
            }
                return  totStr;
        }  catch (Exception e) {
            return null;
        }
    }

    public void deleteOldObb(){
        // The database supplies the names of the main and patch expansion files that are kept.
        DB db =((AppDrevo) mCtx.getApplicationContext()).getDb();
        final File destinationFolder = new File(Helpers.getSaveFilePath(mCtx.getApplicationContext()));
        if (destinationFolder.exists()) {
            File[] files = destinationFolder.listFiles();
            // listFiles returns null on an I/O error or when the path is not a directory, and
            // nothing is deleted then.
            if (files == null) return;
            for (int i=0;i<files.length;i++){
                // Subfolders are left untouched; any other file matching neither kept name is
                // deleted, and a failed delete is ignored.
                if (!files[i].isDirectory()) {
                    if ((!files[i].getName().equals(db.MAIN_NAME))
                    &&(!files[i].getName().equals(db.PATCH_NAME))) files[i].delete();
                }
            }
        }
    }

    public static String getDayTitle(int nextDays){
        // Календарь
        GregorianCalendar calendar = new GregorianCalendar();
        // Adding days rolls over month and year ends, and a negative count gives a past day.
        calendar.add(GregorianCalendar.DATE, nextDays);
        Date dateCurrent = calendar.getTime();

        //форматирование даты
        SimpleDateFormat dateFormatMonth = new SimpleDateFormat("M");
        SimpleDateFormat dateFormatDay = new SimpleDateFormat("d");


        // Index 0 is empty because the "M" pattern yields months 1 to 12, so the month number
        // indexes the array directly.
        String[] months = {"",
                        "ЯНВАРЯ",
                        "ФЕВРАЛЯ",
                        "МАРТА",
                        "АПРЕЛЯ",
                        "МАЯ",
                        "ИЮНЯ",
                        "ИЮЛЯ",
                        "АВГУСТА",
                        "СЕНТЯБРЯ",
                        "ОКТЯБРЯ",
                        "НОЯБРЯ",
                        "ДЕКАБРЯ"};
        String month = months[Integer.parseInt(dateFormatMonth.format(dateCurrent))];
        String day = dateFormatDay.format(dateCurrent);
        // The day has no leading zero, e.g. "5 " followed by the month name; the default time zone
        // decides which day it is.
        return (day + " " + month);
    }
}
