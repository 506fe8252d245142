/*
 * Shows a list of H5 games read from a JSON file under the build root path. onCreate builds the
 * list view and its adapter once. Each onResume re-reads "h5.cpt", parses it with Gson into
 * NamedItem objects and hands the result to the adapter, so changes to the file appear whenever
 * the screen comes back to the foreground.
 */
package cn.elreza.ko.mobile.activity;

import android.os.Bundle;
import android.widget.ListView;

import cn.elreza.ko.common.BuildInfo;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.adapter.H5GameListAdapter;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.vo.NamedItem;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.util.FileSystemUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 展示所有H5游戏文件的界面
 */
public class ShowH5GamesActivity extends KoCoreBaseActivity {

    private static final Logger logger = Logger.getLogger(ShowH5GamesActivity.class);

    private List<NamedItem> games = new ArrayList<NamedItem>();
    private ListView listView;
    private H5GameListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_h5_games);
        super.initActionBar();
        updateActionBarTitle(getString(R.string.ko_cp_h5_test));

        listView = (ListView) findViewById(R.id.show_h5_game_lv);
        adapter = new H5GameListAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A previous resume can leave games null, because Gson returns null for empty content.
        if (games == null) {
            games = new ArrayList<NamedItem>();
        }
        games.clear();
        String h5FilesPath = BuildInfo.getRootPath() + "/h5.cpt";
        File file = new File(h5FilesPath);

        // If the file is missing, games stays as the cleared empty list, and the adapter receives
        // an empty list.
        if (file.exists()) {
            String readFileStr = FileSystemUtils.readFile(file);
            try {
                // If parsing throws, the assignment never happens and games keeps the empty list
                // cleared above.
                games = new Gson().fromJson(readFileStr, new TypeToken<List<NamedItem>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This guards against the null that Gson returns for an empty file.
        if (games != null) {
            adapter.setData(games);
        }
    }
}
