/*
 * Builds one session's CollectDao from a copy of the master's config with its own identity scope,
 * and registers it with the session for Collect entities.
 */
package de.greenrobot.daoexample;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import de.greenrobot.daoexample.Collect;

import de.greenrobot.daoexample.CollectDao;

// In the form greenDAO's generator writes; only what the app uses.

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final CollectDao collectDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so each session gets its own identity scope instead of sharing one
        // through the master's map. CollectDao must already be in the map, as DaoMaster's
        // constructor ensures.
        DaoConfig collectDaoConfig = daoConfigMap.get(CollectDao.class).clone();
        collectDaoConfig.initIdentityScope(type);

        collectDao = new CollectDao(collectDaoConfig, this);

        // Registering lets the base session's generic methods route Collect objects to this DAO.
        registerDao(Collect.class, collectDao);
    }
    
    public CollectDao getCollectDao() {
        return collectDao;
    }

}
