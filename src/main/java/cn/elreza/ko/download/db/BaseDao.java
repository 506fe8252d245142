/*
 * Holds the shared database helper that each DAO subclass queries through.
 */
package cn.elreza.ko.download.db;

public abstract class BaseDao<T> {

    DownloadDbHelper helper;

    public BaseDao(DownloadDbHelper helper){
        this.helper = helper;
    }
}
