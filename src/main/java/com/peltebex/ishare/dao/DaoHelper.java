/*
 * Wraps the greenDAO DAOs of the app's DaoSession behind one lazily created instance, giving
 * screens short calls to store and query users, albums, members, shares, comments, favorites and
 * new-message rows. Album membership is kept as PhotoAlbum link rows of album id aid and person id
 * pid, so a member list is read in two steps: the pids for an aid, then the Person rows for those
 * ids. Most single and list writes use insertOrReplace, so a row with an existing key is
 * overwritten, while deletes by a column run as one SQL statement.
 */
package com.peltebex.ishare.dao;

import android.content.Context;

import com.peltebex.ishare.IShareApp;
import com.zentenix.sharelibrary.dao.Album;
import com.zentenix.sharelibrary.dao.AlbumDao;
import com.zentenix.sharelibrary.dao.Comment;
import com.zentenix.sharelibrary.dao.CommentDao;
import com.zentenix.sharelibrary.dao.DaoSession;
import com.zentenix.sharelibrary.dao.FavoriteItem;
import com.zentenix.sharelibrary.dao.FavoriteItemDao;
import com.zentenix.sharelibrary.dao.Person;
import com.zentenix.sharelibrary.dao.PersonDao;
import com.zentenix.sharelibrary.dao.PhotoAlbum;
import com.zentenix.sharelibrary.dao.PhotoAlbumDao;
import com.zentenix.sharelibrary.dao.RefreshItem;
import com.zentenix.sharelibrary.dao.RefreshItemDao;
import com.zentenix.sharelibrary.dao.ShareBean;
import com.zentenix.sharelibrary.dao.ShareBeanDao;
import com.zentenix.sharelibrary.dao.UserInfo;
import com.zentenix.sharelibrary.dao.UserInfoDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库操作 (greenDAO)
 */
public class DaoHelper {

    /**
     * Created on the first getInstance call and shared by every later caller.
     */
    private static DaoHelper sInstance;

    private UserInfoDao mUserInfoDao;
    private PersonDao mPersonDao;
    private AlbumDao mAlbumDao;
    private PhotoAlbumDao mPhotoAlbumDao;
    private ShareBeanDao mShareBeanDao;
    private CommentDao mCommentDao;
    private FavoriteItemDao mFavoriteItemDao;
    private RefreshItemDao mRefreshItemDao;

    private DaoHelper(DaoSession session) {
        mUserInfoDao = session.getUserInfoDao();
        mPersonDao = session.getPersonDao();
        mAlbumDao = session.getAlbumDao();
        mPhotoAlbumDao = session.getPhotoAlbumDao();
        mShareBeanDao = session.getShareBeanDao();
        mCommentDao = session.getCommentDao();
        mFavoriteItemDao = session.getFavoriteItemDao();
        mRefreshItemDao = session.getRefreshItemDao();
    }

    /**
     * Synchronized so two threads cannot both see null and build two helpers; the first caller's
     * application context, which must be an IShareApp, supplies the session and later contexts are
     * ignored.
     */
    public static synchronized DaoHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DaoHelper(((IShareApp) context.getApplicationContext()).getDaoSession());
        }
        return sInstance;
    }

    // ---------- 用户 ----------

    public UserInfo getUserInfoById(long uid) {
        return mUserInfoDao.load(uid);
    }

    public void addUserInfo(UserInfo userInfo) {
        mUserInfoDao.insertOrReplace(userInfo);
    }

    // ---------- 相册(群) ----------

    public void addAlbum(Album album) {
        mAlbumDao.insertOrReplace(album);
    }

    public void addAlbums(List<Album> albums) {
        mAlbumDao.insertOrReplaceInTx(albums);
    }

    public Album getAlbumOne(long id) {
        return mAlbumDao.load(id);
    }

    public List<Album> getAllAlbums() {
        return mAlbumDao.loadAll();
    }

    /**
     * 只改传入的字段(名称, 别名, 管理员uid), 其余保持库里的值
     */
    public void updateAlbum(Album album) {
        // Example: an Album holding only an id and a new name, as the rename screen passes,
        // changes only the name, because null name or alias and uid 0 mean leave unchanged.
        Album stored = mAlbumDao.load(album.getId());
        // An id not yet stored is ignored rather than inserted.
        if (stored == null) {
            return;
        }
        if (album.getName() != null) {
            stored.setName(album.getName());
        }
        if (album.getAlias() != null) {
            stored.setAlias(album.getAlias());
        }
        if (album.getUid() != 0) {
            stored.setUid(album.getUid());
        }
        mAlbumDao.update(stored);
    }

    public void deleteAlbum(long id) {
        mAlbumDao.deleteByKey(id);
    }

    public void deleteAllAlbum() {
        mAlbumDao.deleteAll();
    }

    // ---------- 群成员 ----------

    public void AddPerson(Person person) {
        mPersonDao.insertOrReplace(person);
    }

    public void addPersons(List<Person> persons, long aid) {
        mPersonDao.insertOrReplaceInTx(persons);
    }

    public void addPhotoAlbum(PhotoAlbum photoAlbum) {
        // Uses plain INSERT, unlike the insertOrReplace used by most other add methods here.
        mPhotoAlbumDao.insert(photoAlbum);
    }

    /** 群aid的成员id */
    public List<Long> selectPhotoAlbums(long aid) {
        List<PhotoAlbum> links = mPhotoAlbumDao.queryBuilder()
                .where(PhotoAlbumDao.Properties.Aid.eq(aid)).list();
        List<Long> ids = new ArrayList<Long>();
        // Collects pids in query order; an album with no link rows gives an empty list.
        for (PhotoAlbum link : links) {
            ids.add(link.getPid());
        }
        return ids;
    }

    public List<Person> selectIdPersons(List<Long> ids) {
        List<Person> persons = new ArrayList<Person>();
        // Ids with no stored Person are skipped, so the result can be shorter than ids.
        for (Long id : ids) {
            Person person = mPersonDao.load(id);
            if (person != null) {
                persons.add(person);
            }
        }
        return persons;
    }

    public List<Person> getAllPersonsByAid(long aid) {
        return selectIdPersons(selectPhotoAlbums(aid));
    }

    public void deletePhotoAlbumByAid(long aid) {
        // Runs as one SQL DELETE and leaves already-loaded entities in the session's identity
        // scope, so a later load by key may still return a cached object; the other bulk deletes
        // below behave the same way.
        mPhotoAlbumDao.queryBuilder().where(PhotoAlbumDao.Properties.Aid.eq(aid))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /** 成员pid离开群aid */
    public void deletePhotoAlbum(long aid, long pid) {
        mPhotoAlbumDao.queryBuilder().where(PhotoAlbumDao.Properties.Aid.eq(aid),
                PhotoAlbumDao.Properties.Pid.eq(pid)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    // ---------- 分享和评论 ----------

    public void addShareBean(ShareBean bean) {
        mShareBeanDao.insertOrReplace(bean);
    }

    public void updateBean(ShareBean bean) {
        mShareBeanDao.update(bean);
    }

    /** 群gid的分享, 新的在前 */
    public List<ShareBean> getShareBeansByGid(long gid) {
        return mShareBeanDao.queryBuilder().where(ShareBeanDao.Properties.Gid.eq(gid))
                .orderDesc(ShareBeanDao.Properties.Id).list();
    }

    public void deleteBean(long id) {
        mShareBeanDao.deleteByKey(id);
    }

    public void deleteAllBeansByGid(long gid) {
        mShareBeanDao.queryBuilder().where(ShareBeanDao.Properties.Gid.eq(gid))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /** 库里最大的分享id, 没有时为0 */
    public int getLastBeanId() {
        List<ShareBean> last = mShareBeanDao.queryBuilder()
                .orderDesc(ShareBeanDao.Properties.Id).limit(1).list();
        // Ordering by id descending with limit 1 reads only the top row, e.g. with ids 7, 12 and
        // 40 stored it returns 40; the long id is narrowed to int.
        return last.isEmpty() ? 0 : last.get(0).getId().intValue();
    }

    public void addComment(Comment comment) {
        mCommentDao.insertOrReplace(comment);
    }

    /** 分享tid的评论, 先发的在前 */
    public List<Comment> getAllCommentsByAsc(long tid) {
        return mCommentDao.queryBuilder().where(CommentDao.Properties.Tid.eq(tid))
                .orderAsc(CommentDao.Properties.Id).list();
    }

    public void deleteCommentsByTid(long tid) {
        mCommentDao.queryBuilder().where(CommentDao.Properties.Tid.eq(tid))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void deleteCommentById(long id) {
        mCommentDao.deleteByKey(id);
    }

    // ---------- 收藏 ----------

    public void addFavorites(List<FavoriteItem> items) {
        mFavoriteItemDao.insertOrReplaceInTx(items);
    }

    public List<FavoriteItem> getAllFavoriteByUidDesc(long uid) {
        return mFavoriteItemDao.queryBuilder().where(FavoriteItemDao.Properties.Uid.eq(uid))
                .orderDesc(FavoriteItemDao.Properties.Id).list();
    }

    public void removeFavorite(long id) {
        mFavoriteItemDao.deleteByKey(id);
    }

    // ---------- 新消息 ----------

    public void addNewMessageItem(RefreshItem item) {
        // Plain INSERT, not insert-or-replace; existGid and deleteByGid look up and remove rows by
        // gid.
        mRefreshItemDao.insert(item);
    }

    public List<RefreshItem> getRefreshItems() {
        return mRefreshItemDao.loadAll();
    }

    public boolean existGid(int gid) {
        // count() runs a SQL COUNT, so no entities are loaded just to test presence.
        return mRefreshItemDao.queryBuilder().where(RefreshItemDao.Properties.Gid.eq(gid)).count() > 0;
    }

    public void deleteByGid(int gid) {
        mRefreshItemDao.queryBuilder().where(RefreshItemDao.Properties.Gid.eq(gid))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void clearNewMessages() {
        mRefreshItemDao.deleteAll();
    }

}
