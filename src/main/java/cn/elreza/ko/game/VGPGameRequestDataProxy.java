package cn.elreza.ko.game;

import android.content.Context;
import android.content.Intent;

import cn.elreza.gamepad.server.MGameSummary;
import cn.elreza.gamepad.virtual.IOnVGPRequestDataListenerAidl;
import cn.elreza.ko.download.vo.Game;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the virtual gamepad's requests (GamePadManager.setVGPGameRequestDataProxy) from the user's
 * games as KoGameManager keeps them: the installed ones make the list, and a game picked on the pad
 * starts as its shortcut starts it.
 */
public class VGPGameRequestDataProxy extends IOnVGPRequestDataListenerAidl.Stub {

    private final Context context;

    public VGPGameRequestDataProxy(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public List<MGameSummary> onRequestMyGameList() {
        List<MGameSummary> list = new ArrayList<MGameSummary>();
        for (Game game : KoGameManager.getInstance().getSortedGames()) {
            if (game.getStatus() == Game.STATUS_INSTALLED) {
                list.add(new MGameSummary(game.getID(), game.getName(), game.getNameEn(), game.getIconUrl(),
                        game.getRate(), game.getLanguage()));
            }
        }
        return list;
    }

    @Override
    public void startMyGameById(int id) {
        context.startActivity(new Intent("ko.intent.action.GAME_DETAIL").setPackage(context.getPackageName())
                .putExtra("KOExtenal_Game_ID", id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void startKoTvGamebox() {
        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }
}
