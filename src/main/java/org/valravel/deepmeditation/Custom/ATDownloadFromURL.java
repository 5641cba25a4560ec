/*
 * Downloads the audio and video files of one content row in the background, plus some suggested
 * music or sound tracks for meditations, and reports to a delegate. The constructor queries the
 * database on the calling thread and builds mediaPaths. Existing files are skipped unless a
 * temporary download is requested. After execute, onPreExecute creates the folders. doInBackground
 * estimates the total size with one connection per file and then streams each file.
 * onProgressUpdate forwards changed percentages. onPostExecute hands back null on success or a
 * user-facing error message.
 */
package org.valravel.deepmeditation.Custom;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.StatFs;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.valravel.deepmeditation.AppClass;
import org.json.JSONArray;
import org.json.JSONObject;

public class ATDownloadFromURL extends AsyncTask<String, String, String> {
    /**
     * Owner callbacks. processStarted is called with null once per file, from the worker thread,
     * during size estimation. processProgressed gets the whole-batch percentage on the UI thread.
     * processFinish gets null or an error message.
     */
    public interface IOnAsyncResponse {
        void processFinish(String output);
        void processStarted(String pathToCheck);
        void processProgressed(int pct);
    }

    IOnAsyncResponse delegate;

    /**
     * Last percentage forwarded to the delegate, starting at 0; onProgressUpdate compares against
     * it to drop repeats.
     */
    int completionPercentage;
    /**
     * Fields of the row being read; the recursive calls for suggested tracks overwrite them, so
     * afterwards they describe the last row read.
     */
    String type,tags,json;
    String audio,audio_two,video;

    String audioURL,videoURL;
    /**
     * onCancelled deletes these paths; they hold the values of the last row read that had audio or
     * video respectively.
     */
    String audioLocal,videoLocal;

    /**
     * Filled only by the constructor, in order: a row's audio, its video, then the files of its
     * suggested tracks.
     */
    ArrayList<Downloadable> mediaPaths = new ArrayList<>();

    /**
     * One pending file: the content UID it belongs to, the path to write and the full URL to
     * fetch.
     */
    public static class Downloadable
    {
        public String UID,local,remote;
        public Downloadable(String UID,String local,String remote)
        {
            this.UID = UID;
            this.local = local;
            this.remote = remote;
        }
    }

    /**
     * The database query and any temporary_ preference writes happen here, before execute.
     */
    public ATDownloadFromURL(String UID, boolean download_temporarily, IOnAsyncResponse delegate){
        completionPercentage = 0;
        getMediaPaths(UID,download_temporarily);
        this.delegate = delegate;
    }

    /**
     * A UID with no row adds nothing, so the task then downloads nothing.
     */
    private void getMediaPaths(String UID,boolean download_temporarily)
    {
        final Cursor cursor1 = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE uid = ? LIMIT 1", new String[]{UID});
        if(cursor1.moveToFirst())
        {
            //Check Content Audio Version
            type = cursor1.getString(cursor1.getColumnIndexOrThrow("type"));
            audio = cursor1.getString(cursor1.getColumnIndexOrThrow("audio"));
            audio_two = cursor1.getString(cursor1.getColumnIndexOrThrow("audio_two"));
            video = cursor1.getString(cursor1.getColumnIndexOrThrow("video"));

            tags = cursor1.getString(cursor1.getColumnIndexOrThrow("tags"));
            json = cursor1.getString( cursor1.getColumnIndexOrThrow("json") );

            if(audio!=null && !audio.equals(""))
            {
                // With two audio versions, the narrator UIDs come from the first two
                // audio_metadata entries. If the JSON fails to parse or has fewer entries, they
                // keep their initial values.
                if(audio_two!=null && !audio_two.equals(""))
                {
                    //FETCH BASED ON PREFERENCE
                    String audio_one_narrator_uid = "";
                    String audio_two_narrator_uid = "";
                    try {
                        JSONObject json_data = new JSONObject(json);
                        JSONArray audio_metadata = json_data.getJSONArray("audio_metadata");
                        if(audio_metadata.length()>=2)
                        {
                            JSONObject one = (JSONObject) audio_metadata.get(0);
                            audio_one_narrator_uid = one.getString("narrator_uid");

                            JSONObject two = (JSONObject) audio_metadata.get(1);
                            audio_two_narrator_uid = two.getString("narrator_uid");
                        }
                    }catch (Exception ignored){;}

                    // audio is tested first, so it wins when both narrators match the stored
                    // preference, and it is also the fallback. The URL is the fileserver
                    // preference plus the relative name; the local path is ROOT_DIR plus the same
                    // name.
                    if(AppClass.applicationPrefs.getString("preferred_"+type+"_narrator","").equals(audio_one_narrator_uid)) {
                        audioURL = AppClass.applicationPrefs.getString("fileserver",
                                "https://fileserver.example/") + this.audio;
                        audioLocal = AppClass.ROOT_DIR + this.audio;
                    }else if(AppClass.applicationPrefs.getString("preferred_"+type+"_narrator","").equals(audio_two_narrator_uid)) {
                        audioURL = AppClass.applicationPrefs.getString("fileserver",
                                "https://fileserver.example/") + this.audio_two;
                        audioLocal = AppClass.ROOT_DIR + this.audio_two;
                    }else{ //No preferred narrator matched
                        audioURL = AppClass.applicationPrefs.getString("fileserver",
                                "https://fileserver.example/") + this.audio;
                        audioLocal = AppClass.ROOT_DIR + this.audio;
                    }
                }else{ //Download without preference
                    audioURL = AppClass.applicationPrefs.getString("fileserver",
                            "https://fileserver.example/") + this.audio;
                    audioLocal = AppClass.ROOT_DIR + this.audio;
                }

                // Temporary downloads use one fixed file per content type. For example, type
                // meditation gives temporary/meditation_audio.mp3, so the next temporary download
                // of that type replaces it.
                if(download_temporarily)
                    audioLocal = AppClass.ROOT_DIR + "temporary/" + type + "_audio.mp3";

                // Temporary files are always fetched again; permanent ones only when absent. The
                // saved UID records which content the temporary file holds.
                if( download_temporarily || !new File(audioLocal).exists())
                {
                    mediaPaths.add(new Downloadable(UID,audioLocal,audioURL));
                    if(download_temporarily)
                    {
                        String key = "temporary_"+type+"_audio";
                        AppClass.applicationPrefs.edit().putString(key, UID).apply();
                    }
                }
            }

            //VIDEO PATH
            if(video!=null && !video.equals("")) {
                videoURL = AppClass.applicationPrefs.getString("fileserver",
                        "https://fileserver.example/") + this.video;

                if(download_temporarily){
                    videoLocal = AppClass.ROOT_DIR + "temporary/" + type + "_video.mp4";
                }else{
                    videoLocal = AppClass.ROOT_DIR + this.video;
                }

                if( download_temporarily || !new File(videoLocal).exists())
                {
                    mediaPaths.add(new Downloadable(UID,videoLocal,videoURL));
                    if(download_temporarily) {
                        String key = "temporary_" + type + "_video";
                        AppClass.applicationPrefs.edit().putString(key, UID).apply();
                    }
                }
            }

            // Meditations also take, from the first five suggested_music entries, those typed
            // music or sound, while meditation_music_preference is on (default true). Each
            // recurses with the same flag, so temporary files are named by the track's own type,
            // e.g. temporary/music_audio.mp3. The first JSON error stops adding tracks.
            if( type.equals("meditation") )
            {
                try{
                    JSONObject script_json = new JSONObject(json);
                    JSONArray arr_suggested_tracks = script_json.getJSONArray("suggested_music");
                    if( (AppClass.applicationPrefs.getBoolean("meditation_music_preference",true)) )
                    {
                        for(int i=0;i<Math.min(5,arr_suggested_tracks.length());i++)
                        {
                            JSONObject item = (JSONObject)arr_suggested_tracks.get(i);
                            if( item.getString("type").equals("music") || item.getString("type").equals("sound") )
                                getMediaPaths(item.getString("uid"),download_temporarily);
                        }
                    }
                }catch (Exception ignored){;}
            }
        }
        cursor1.close();
    }

    /**
     * Runs on the UI thread; .nomedia files make the Android media scanner skip these folders.
     * Failures are ignored.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            new File(AppClass.ROOT_DIR + "temporary/").mkdirs();
            new File(AppClass.ROOT_DIR + "temporary/.nomedia").createNewFile();
            new File(AppClass.ROOT_DIR + ".nomedia").createNewFile();
        }catch (Exception ignored){;}
    }

    @Override
    protected String doInBackground(String... Object) { //DOWNLOAD IN PROGRESS
        String status = null;
        // Free space is in bytes; getAvailableStorage returns 0 when StatFs fails, which leads to
        // the storage message.
        if( getAvailableStorage() > 2)
        {
            //Total estimated length of all paths we're going to download
            int total_cnt = 0;
            // The first pass only sums each reported Content-Length; a failed connection adds
            // nothing and the download pass reports the error.
            for(Downloadable item:mediaPaths) {
                delegate.processStarted(null);
                try {
                    String path = item.remote;
                    URL url = new URL(path);
                    HttpURLConnection conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument( url.openConnection());
                    conexion.connect();
                    // might be -1: server did not report the length
                    total_cnt = total_cnt + conexion.getContentLength();
                    conexion.disconnect();
                } catch (Exception e) {
                    {
                    }
                }
            }

            //Actual downloading
            long total_downloaded = 0;

            // Files download one after another, each into LOCAL + ".part" that is renamed to LOCAL
            // once whole, so an interrupted download never stands at LOCAL. The first exception
            // deletes the file being written and returns the error message at once, leaving any
            // files already written in place.
            for(Downloadable item:mediaPaths)
            {
                InputStream input = null;
                OutputStream output = null;
                try {
                    String LOCAL = item.local;
                    String path = item.remote;
                    URL url = new URL(path);
                    int count;

                    // input stream to read file - with 8k buffer
                    input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url), 8192);

                    // Output stream to write file
                    output = new FileOutputStream(LOCAL + ".part");

                    int total_buffer = 1024;
                    byte data[] = new byte[total_buffer];
                    while ((count = input.read(data)) != -1) {
                        total_downloaded = total_downloaded + count;
                        // Progress counts bytes across the whole batch against the estimate;
                        // total_downloaded is a long, so the product cannot overflow. For example,
                        // 500000 of 2000000 bytes gives 25.
                        if (total_cnt > 0) publishProgress("" + (int) ((total_downloaded * 100) / total_cnt));
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();
                    // closing streams
                    output.close();
                    input.close();
                    new File(LOCAL + ".part").renameTo(new File(LOCAL));
                } catch (Exception ignored) {
                    new File(item.local).delete();
                    new File(item.local + ".part").delete();
                    status = "There was a problem while trying to download the content. Please try again.";
                    return status;
                } finally {
                    // Closes the streams when an exception skipped the normal close; a second
                    // close after success has no effect.
                    try { if (output != null) output.close(); } catch (Exception ignored) {;}
                    try { if (input != null) input.close(); } catch (Exception ignored) {;}
                }
            }
        }else{
            status = "There is not enough storage space on your device for this content. Please try again.";
            return status;
        }
        return status;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // setting progress percentage
        int prog = Integer.parseInt(progress[0]);
        // Only a changed value reaches the delegate: 25, 25, 26 gives two calls.
        if(completionPercentage!=prog)
        {
            completionPercentage = prog;
            delegate.processProgressed(completionPercentage);
        }
    }

    @Override
    protected void onCancelled() {
        // The deletes are wrapped in try blocks because a path left null by a row without that
        // media makes new File throw. After cancel, onPostExecute does not run, so processFinish
        // is never called.
        try {
            if( new File(audioLocal).exists() )
                new File(audioLocal).delete();
        }
        catch(Exception ignored){;}
        try {
            if( new File(videoLocal).exists() )
                new File(videoLocal).delete();
        }
        catch(Exception ignored){;}
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String result) {
        delegate.processFinish(result);
    }

    /**
     * Available blocks times block size on the volume holding ROOT_DIR.
     */
    public long getAvailableStorage() {
        try {
            File path = new File(AppClass.ROOT_DIR);
            StatFs stat = new StatFs(path.getPath());
            long blockSize, availableBlocks;
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
            return availableBlocks * blockSize;
        }catch (Exception ignored){

        }
        return 0;
    }

    public int getProgress(){return completionPercentage;}
}
