/*
 * Builds one greenDAO session over a single SQLiteDatabase for eight entity types, each with its
 * own DAO. The constructor copies each DAO's configuration, attaches an identity scope of the
 * requested type, creates the DAO bound to this session, then registers it under its entity class.
 * clear() empties those identity scopes, and the getters hand out the DAOs created here.
 */
package com.zentenix.sharelibrary.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * One DAO per entity type, each created once in the constructor; every getter returns the same
     * instance for the life of this session.
     */
    private final UserInfoDao userInfoDao;
    private final PersonDao personDao;
    private final AlbumDao albumDao;
    private final PhotoAlbumDao photoAlbumDao;
    private final ShareBeanDao shareBeanDao;
    private final CommentDao commentDao;
    private final FavoriteItemDao favoriteItemDao;
    private final RefreshItemDao refreshItemDao;

    /**
     * Per-session copies of the passed-in configs; they hold the identity scopes that clear()
     * empties.
     */
    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig personDaoConfig;
    private final DaoConfig albumDaoConfig;
    private final DaoConfig photoAlbumDaoConfig;
    private final DaoConfig shareBeanDaoConfig;
    private final DaoConfig commentDaoConfig;
    private final DaoConfig favoriteItemDaoConfig;
    private final DaoConfig refreshItemDaoConfig;

    /**
     * The map must hold an entry for each of the eight DAO classes; a missing key makes get return
     * null and the clone call throw NullPointerException. Cloning first means initIdentityScope
     * acts on this session's copy, not on the config shared through the map.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        personDaoConfig = daoConfigMap.get(PersonDao.class).clone();
        personDaoConfig.initIdentityScope(type);

        albumDaoConfig = daoConfigMap.get(AlbumDao.class).clone();
        albumDaoConfig.initIdentityScope(type);

        photoAlbumDaoConfig = daoConfigMap.get(PhotoAlbumDao.class).clone();
        photoAlbumDaoConfig.initIdentityScope(type);

        shareBeanDaoConfig = daoConfigMap.get(ShareBeanDao.class).clone();
        shareBeanDaoConfig.initIdentityScope(type);

        commentDaoConfig = daoConfigMap.get(CommentDao.class).clone();
        commentDaoConfig.initIdentityScope(type);

        favoriteItemDaoConfig = daoConfigMap.get(FavoriteItemDao.class).clone();
        favoriteItemDaoConfig.initIdentityScope(type);

        refreshItemDaoConfig = daoConfigMap.get(RefreshItemDao.class).clone();
        refreshItemDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config has its identity scope, because each DAO takes
        // its config and this session when it is built.
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        personDao = new PersonDao(personDaoConfig, this);
        albumDao = new AlbumDao(albumDaoConfig, this);
        photoAlbumDao = new PhotoAlbumDao(photoAlbumDaoConfig, this);
        shareBeanDao = new ShareBeanDao(shareBeanDaoConfig, this);
        commentDao = new CommentDao(commentDaoConfig, this);
        favoriteItemDao = new FavoriteItemDao(favoriteItemDaoConfig, this);
        refreshItemDao = new RefreshItemDao(refreshItemDaoConfig, this);

        // registerDao maps each entity class to its DAO so AbstractDaoSession's generic methods,
        // such as insert or load, can find the DAO from an entity's class.
        registerDao(UserInfo.class, userInfoDao);
        registerDao(Person.class, personDao);
        registerDao(Album.class, albumDao);
        registerDao(PhotoAlbum.class, photoAlbumDao);
        registerDao(ShareBean.class, shareBeanDao);
        registerDao(Comment.class, commentDao);
        registerDao(FavoriteItem.class, favoriteItemDao);
        registerDao(RefreshItem.class, refreshItemDao);
    }
    
    /**
     * Drops the cached entities from all eight scopes without touching database rows, so later
     * loads read from the database again.
     */
    public void clear() {
        userInfoDaoConfig.getIdentityScope().clear();
        personDaoConfig.getIdentityScope().clear();
        albumDaoConfig.getIdentityScope().clear();
        photoAlbumDaoConfig.getIdentityScope().clear();
        shareBeanDaoConfig.getIdentityScope().clear();
        commentDaoConfig.getIdentityScope().clear();
        favoriteItemDaoConfig.getIdentityScope().clear();
        refreshItemDaoConfig.getIdentityScope().clear();
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public PersonDao getPersonDao() {
        return personDao;
    }

    public AlbumDao getAlbumDao() {
        return albumDao;
    }

    public PhotoAlbumDao getPhotoAlbumDao() {
        return photoAlbumDao;
    }

    public ShareBeanDao getShareBeanDao() {
        return shareBeanDao;
    }

    public CommentDao getCommentDao() {
        return commentDao;
    }

    public FavoriteItemDao getFavoriteItemDao() {
        return favoriteItemDao;
    }

    public RefreshItemDao getRefreshItemDao() {
        return refreshItemDao;
    }

}
