package net.dravafen.papertrell.baselibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.HashMap;

import net.dravafen.papertrell.R;
import net.dravafen.papertrell.baselibrary.librarydb.BookShelfViewModel;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.FileUtils;

/**
 * Base of the app's screens. It keeps the screen as mContext, sets the app's places and
 * settings, holds the library database's book shelves, starts components and reports user
 * events.
 */
public class PapyrusBaseLibraryActivity extends AppCompatActivity {

    protected Context mContext;
    protected BookShelfViewModel bookShelfViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        bookShelfViewModel = new BookShelfViewModel(this);
        PapyrusConst.PAPYRUS_BASE_DIRECTORY = new File(getFilesDir(), "books").getPath();
        PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY = new File(getFilesDir(), "bookshelf").getPath();
        PapyrusConst.BOOK_SHELF_ID = getString(R.string.bookshelf_id);
        SocialLayer.init(this);
    }

    /**
     * Starts the component whose activity class is packageClass, with bundle as its extra
     * "BundleExtra". The bundle's "XmlFile", a file in the current book's folder, becomes
     * PapyrusConst.CURRENT_COMPONENT_DATA and the component's "instnaceId". The last flag does
     * not change how a component starts.
     */
    public void startComponent(Context context, String packageClass, Bundle bundle, boolean fromMenu) {
        String xmlFile = bundle.getString("XmlFile");
        if (xmlFile != null)
            PapyrusConst.CURRENT_COMPONENT_DATA = new ComponentData(new File(FileUtils.getSDCardPathOf(xmlFile)));
        try {
            Intent intent = new Intent(context, Class.forName(packageClass));
            intent.putExtra("BundleExtra", bundle);
            intent.putExtra("instnaceId", xmlFile);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Analytics is an outside service. This stand-in records each event in the log under the
     * tag "TrackEvent".
     */
    public void TrackEvent(HashMap<String, String> event, Context context) {
        Log.i("TrackEvent", event.toString());
    }
}
