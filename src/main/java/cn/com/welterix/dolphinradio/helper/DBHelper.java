/*
 * Stores the radio app's local data in SQLite: channel lists, a recommended list, favourites,
 * per-user followed channels, scheduled timer entries and saved account credentials, each in its
 * own table, all created together in onCreate. Query methods return the open Cursor from
 * SQLiteDatabase.query, so the caller reads and closes it. The batch refreshes updateChannel and
 * updateRecommendChannel write through the writeDb field, which only beginTransaction assigns, so
 * they belong between beginTransaction and endTransaction. Single-row inserts, updates and deletes
 * get their own database handle from getReadableDatabase or getWritableDatabase.
 */
package cn.com.welterix.dolphinradio.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.com.welterix.dolphinradio.model.AccountInfo;
import cn.com.welterix.dolphinradio.model.Channel;
import cn.com.welterix.dolphinradio.model.TimeChannel;

import java.util.List;

public class DBHelper extends SQLiteOpenHelper
{
	// ////////////////////数据库//////////////////////////////////////////
	private static final String DATABASE_NAME = "dolphinradio";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, and that
	 * drops and rebuilds all six tables, so saved favourites, follows, timers and accounts are
	 * lost.
	 */
	private static final int DATABASE_VERSION = 2;			//数据库版本号

	// /////////////////////表名///////////////////////////////////////////
	private static final String TABLE_NAME_CHANNLE_INFO = "channle";// 频道信息
	private static final String TABLE_NAME_RECOMMEND_CHANNLE_INFO = "recommend_channle";// 推荐频道
	private static final String TABLE_NAME_MY_CHANNLE_INFO = "my_channle";	// 我的收藏
	private static final String TABLE_NAME_ATTENTION_CHANNLE_INFO = "attention_channel"; //关注
	private static final String TABLE_NAME_USER_INFO = "user_info";	// 账号登陆信息
	// ////定时相关//////////////////////////////////////////////////////////////////////
	private static final String TABLE_NAME_TIME_CHANNLE_INFO = "time_channle";// 定时表
	// ///////////////////字段/////////////////////////////////////////
	public static final String FIELD_ID = "_id";	//主键ID
	public static final String FIELD_CHANNLE_NAME = "name";	//频道名字
	public static final String FIELD_CHANNLE_ID = "channleid";	//频道ID
	public static final String FIELD_CHANNLE_ADDRESS = "address"; //频道地址
	/**
	 * Of the channel tables, only channle gets this column; the account table reuses the same
	 * column name through USER_TYPE.
	 */
	public static final String FIELD_CHANNLE_TYPE = "type";		//频道type
	// /////////////////定时///////////////////////////////////////////////////////
	private static final String FIELD_CHANNLE_STATE = "state";	//定时状况
	private static final String FIELD_CHANNLE_TIME = "time";	//定时时间
	private static final String FIELD_CHANNLE_METHOD = "method";	//定时方式
	/**
	 * Only attention_channel has this column, and selectAttentionChannelByType filters on it
	 * together with userName.
	 */
	private static final String FIELD_CHANNLE_ATTENTION_TYPE = "attention_type";//关注类型
	
	/*停止自动更新时间*/
	private static final String FIELD_CHANNLE_STOP_TIME = "stoptime";
	/*停止自动更新的标志，为 1 时同时保存停止时间*/
	private static final String FIELD_CHANNLE_STOP_STATUS = "stopstatus";
	// //////////////账号////////////////////////////////////////////
	/**
	 * 关注频道保存的userName字段
	 */
	private static final String USER_NAME = "userName";
	/**
	 * 账号登陆信息表的ID
	 */
	private static final String USER_ID = "user_id";
	/**
	 * 账号的认证类型
	 */
	private static final String USER_TYPE = "type";
	/**
	 * 账号的认证字段1
	 */
	private static final String USER_ACCESSTOKEN = "accessToken";
	/**
	 * 账号的认证字段2
	 */
	private static final String USER_TOKENSECRET = "tokenSecret";
	/**
	 * Null until the first beginTransaction call. One helper instance holds a single field, so
	 * overlapping transactions on the same instance share it.
	 */
	private SQLiteDatabase writeDb;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public DBHelper(Context context)
	{
		// A null CursorFactory gives default cursors. The file is opened on the first
		// getReadableDatabase or getWritableDatabase call, and that call runs onCreate or
		// onUpgrade when needed.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 创建数据库
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Log.v("TAG", "DB onCreate()");
		/** 建频道表 **/
		String sql = "CREATE TABLE channle(" + FIELD_ID + " INTEGER primary key autoincrement ,"
				+ FIELD_CHANNLE_NAME + " varchar ," + FIELD_CHANNLE_ID + " varchar , "
				+ FIELD_CHANNLE_ADDRESS + " varchar ," + FIELD_CHANNLE_TYPE + " varchar  );";
		Log.v("TAG", sql);
		// channle is the only channel table with a type column, which updateChannel,
		// selectChannelByTypeID and selectChannelTypeByID depend on.
		db.execSQL(sql);
		/** 推荐频道表 **/
		sql = "CREATE TABLE recommend_channle(" + FIELD_ID + " INTEGER primary key autoincrement ,"
				+ FIELD_CHANNLE_NAME + " varchar ," + FIELD_CHANNLE_ID + " varchar , "
				+ FIELD_CHANNLE_ADDRESS + " varchar );";
		db.execSQL(sql);
		Log.v("TAG", sql);
		/**
		 * 我的收藏
		 */
		sql = "CREATE TABLE my_channle(" + FIELD_ID + " INTEGER primary key autoincrement ,"
				+ FIELD_CHANNLE_NAME + " varchar ," + FIELD_CHANNLE_ID + " varchar , "
				+ FIELD_CHANNLE_ADDRESS + " varchar );";
		db.execSQL(sql);
		Log.v("TAG", sql);
		/**
		 * 关注表
		 */
		sql = "CREATE TABLE attention_channel(" +
						FIELD_ID + " INTEGER primary key autoincrement ,"
						+ FIELD_CHANNLE_NAME + " varchar ," 
						+ FIELD_CHANNLE_ID + " varchar , "
						+ FIELD_CHANNLE_ADDRESS + " varchar ," 
						+ USER_NAME + " varchar ," 
						+ FIELD_CHANNLE_ATTENTION_TYPE + " varchar );";
		// Storing userName lets each account keep its own follows of the same channel.
		db.execSQL(sql);
		Log.v("TAG", sql);
		// 定时表
		sql = "CREATE TABLE " + TABLE_NAME_TIME_CHANNLE_INFO + "("
				+ FIELD_ID + " INTEGER primary key autoincrement ,"
				+ FIELD_CHANNLE_NAME + " varchar ," + FIELD_CHANNLE_ID + " varchar , "
				+ FIELD_CHANNLE_ADDRESS + " varchar ," + FIELD_CHANNLE_STATE + " INTEGER ,"
				+ FIELD_CHANNLE_TIME + " varchar ," + FIELD_CHANNLE_METHOD + " varchar ,"
				+ FIELD_CHANNLE_STOP_TIME + " varchar ,"
				+ FIELD_CHANNLE_STOP_STATUS + " varchar);";
		// No column here is unique, so insertTimeChannel looks up the channel ID first and decides
		// between insert and update. state is INTEGER while stoptime and stopstatus are text.
		db.execSQL(sql);
		/** 账号登陆信息表 **/
		sql = "CREATE TABLE " + TABLE_NAME_USER_INFO + "(" + USER_ID
				+ " INTEGER primary key autoincrement ," + USER_TYPE + " varchar ,"
				+ USER_ACCESSTOKEN + " varchar ," + USER_TOKENSECRET + " varchar ,"
				+ USER_NAME + " varchar);";
		// The key column here is user_id rather than _id, and rows are found by type or userName.
		db.execSQL(sql);
		Log.v("TAG", sql);
	}

	/**
	 * 升级数据库
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		String sql = "DROP TABLE IF EXISTS channle;";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS recommend_channle;";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS my_channle;";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS attention_channel;";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS time_channle;";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS user_info;";
		db.execSQL(sql);
		// onCreate rebuilds every table with the current schema. No rows are carried over from the
		// old version.
		onCreate(db);
	}

	/**
	 * 查询频道
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	private Cursor selectChannel(String key, String[] value)
	{
		SQLiteDatabase db = getReadableDatabase();
		// With a null key, both the selection and its arguments are null, which returns every row.
		// Otherwise "key= ?" binds value[0]. For example, selectChannelByTypeID("3") queries
		// "type= ?" with {"3"}.
		Cursor cursor = db.query(TABLE_NAME_CHANNLE_INFO, null, key == null ? null : key + "= ?", value,
				null, null, null);
		return cursor;
	}

	/**
	 * 通过类型ID查询频道
	 * 
	 * @param typeID
	 * @return
	 */
	public Cursor selectChannelByTypeID(String typeID)
	{
		String[] select = new String[] {typeID};
		return selectChannel(FIELD_CHANNLE_TYPE, select);
	}

	/**
	 * 查询所有的频道
	 * 
	 * @return
	 */
	public Cursor selectAllChannel()
	{
		// Gives every channle row of every type. orderBy is null, so no order is requested.
		return selectChannel(null, null);
	}
	
	/**
	 * 查询我的收藏
	 * @return
	 */
	public Cursor selectMyChannel()
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME_MY_CHANNLE_INFO, null, null, null, null, null, null);
		return cursor;
	}
	
	/**
	 * 通过关注类型和用户名查询频道数据
	 * @param type
	 * @param userName
	 * @return
	 */
	public Cursor selectAttentionChannelByType(String type, String userName)
	{
		SQLiteDatabase db = getReadableDatabase();
		// A row matches only when both its attention_type and its userName equal the given values.
		Cursor cursor = db.query(TABLE_NAME_ATTENTION_CHANNLE_INFO, null, FIELD_CHANNLE_ATTENTION_TYPE + "=? and "+USER_NAME+"=?", new String[]{type,userName}, null, null, null);
		return cursor;
	}
	
	/**
	 * 查询已登陆的账号列表
	 * @return
	 */
	public Cursor selectAccount()
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME_USER_INFO, null, null, null, null, null, null);
		return cursor;
	}
	
	/**
	 * 查询推荐频道列表
	 * @return
	 */
	public Cursor selectRecommendChannel()
	{
		SQLiteDatabase db = getReadableDatabase();
		// Ascending _id returns rows in insertion order, which matches the order of the list that
		// updateRecommendChannel wrote.
		Cursor cursor = db.query(TABLE_NAME_RECOMMEND_CHANNLE_INFO, null, null, null, null, null, FIELD_ID+" asc");
		return cursor;
	}
	
	
	/**
	 * 更新频道信息
	 * @param channelList 频道列表
	 * @param typeID 需要更新的频道类型
	 */
	public void updateChannel(List<Channel> channelList,String typeID)
	{
		// A null list leaves the table untouched, but an empty list still deletes. For example,
		// typeID "2" with an empty list removes every type-2 row and inserts nothing.
		if (channelList != null)
		{
			// A null typeID drops the where clause, so all channels of all types are cleared
			// before the inserts.
			String sql = "delete from "+TABLE_NAME_CHANNLE_INFO+(typeID==null?"":" where "+ FIELD_CHANNLE_TYPE +"=?") +";";
			writeDb.execSQL(sql, typeID==null ? new Object[0] : new Object[] {typeID});
			for (int i = 0; i < channelList.size(); i++)
			{
				Channel temp = channelList.get(i);
				String sql1 = "insert into " + TABLE_NAME_CHANNLE_INFO + " (" + FIELD_CHANNLE_NAME + ","
							+ FIELD_CHANNLE_ID + "," 
							+ FIELD_CHANNLE_ADDRESS
							+ "," + FIELD_CHANNLE_TYPE
							+") values (?,?,?,?);";
				// For object values, String.valueOf stores a null as the text "null" rather than
				// SQL NULL.
				writeDb.execSQL(sql1, new Object[] {
						String.valueOf(temp.getChannelName()), String.valueOf(temp.getChannelID()),
						String.valueOf(temp.getUrl()), String.valueOf(temp.getTypeID())});
			}
		}
		
	}
	
	/**
	 * Callers bracket the batch update methods with this, then setTransactionSuccessful and
	 * endTransaction. If endTransaction runs without setTransactionSuccessful, the deletes and
	 * inserts are rolled back together. The transaction holds its own reference to the database,
	 * so a close() from another thread meanwhile does not close it under the transaction.
	 */
	public void beginTransaction()
	{
		// Getting the database and taking an extra reference happen together under the helper's
		// lock. The reference keeps the connection open until endTransaction releases it.
		synchronized (this) {
			writeDb = getWritableDatabase();
			writeDb.acquireReference();
		}
		writeDb.beginTransaction();
	}
	
	public void setTransactionSuccessful()
	{
		writeDb.setTransactionSuccessful();
	}
	
    public void endTransaction()
	{
		// Commits only if setTransactionSuccessful ran after beginTransaction, and rolls back
		// otherwise.
		writeDb.endTransaction();
		// Balances the acquireReference taken in beginTransaction, so each beginTransaction needs
		// exactly one matching endTransaction.
		writeDb.releaseReference();
	}
	
	/**
	 * 更新推荐列表
	 * @param channelList
	 */
	public void updateRecommendChannel(List<Channel> channelList)
	{
		if (channelList != null)
		{
			// Clears the whole recommended table. Unlike updateChannel there is no type filter,
			// because this table has no type column.
			String sql = "delete from "+TABLE_NAME_RECOMMEND_CHANNLE_INFO+";";
			Log.v("TAG", sql);
			 writeDb.execSQL(sql);
			for (int i = 0; i < channelList.size(); i++)
			{
				Channel temp = channelList.get(i);
				String sql1 = "insert into " + TABLE_NAME_RECOMMEND_CHANNLE_INFO + " (" + FIELD_CHANNLE_NAME + ","
							+ FIELD_CHANNLE_ID + "," 
							+ FIELD_CHANNLE_ADDRESS
							+") values (?,?,?);";
				Log.v("TAG", sql1);
				writeDb.execSQL(sql1, new Object[] {
						String.valueOf(temp.getChannelName()), String.valueOf(temp.getChannelID()),
						String.valueOf(temp.getUrl())});
			}
		}
	}
	
	/**
	 * 添加到收藏
	 * @param channel
	 * @return 1 添加成功 0 已存在 -1 频道为空
	 */
	public int insertMyChannel(Channel channel){
		// -1 means a null channel, 0 means a favourite with the same channel ID already exists,
		// and 1 means a row was inserted.
		int index = -1;
		if(channel==null){
			return index;
		}
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME_MY_CHANNLE_INFO, null, FIELD_CHANNLE_ID + "=?",
				new String[] {channel.getChannelID()}, null, null, null);
		// Duplicates are judged only by channleid, so a different name or address does not count
		// as a new favourite.
		if (cursor.getCount() == 0)
		{
			db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(FIELD_CHANNLE_NAME, channel.getChannelName());
			cv.put(FIELD_CHANNLE_ID, channel.getChannelID());
			cv.put(FIELD_CHANNLE_ADDRESS, channel.getUrl());
			db.insert(TABLE_NAME_MY_CHANNLE_INFO, null, cv);
			// After this close, the next getReadableDatabase or getWritableDatabase call opens the
			// database again.
			db.close();
			index = 1;
		}
		else
		{
			index = 0;
		}
		// Closed in both branches before returning.
		cursor.close();
		return index;
	}

	/**
	 * 添加关注频道
	 * @param channel
	 * @param userName
	 * @return
	 */
	public int insertAttentionChannel(Channel channel, String userName)
	{
		// Returns -1 only for a null channel and 1 otherwise. Nothing checks for an existing row,
		// so following the same channel twice stores two rows.
		if (channel == null)
		{
			return -1;
		}
		SQLiteDatabase db = getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_CHANNLE_NAME, channel.getChannelName());
		cv.put(FIELD_CHANNLE_ID, channel.getChannelID());
		cv.put(FIELD_CHANNLE_ADDRESS, channel.getUrl());
		cv.put(USER_NAME, userName);
		cv.put(FIELD_CHANNLE_ATTENTION_TYPE, channel.getAttentionType());
		db.insert(TABLE_NAME_ATTENTION_CHANNLE_INFO, null, cv);
		db.close();
		return 1;
	}

	/**
	 * 添加账号信息
	 * @param accountInfo
	 * @return
	 */
	public int insertAccount(AccountInfo accountInfo)
	{
		if (accountInfo == null)
		{
			return -1;
		}
		// The token and secret are stored exactly as AccountInfo gives them, next to the type and
		// userName that selectAccountByType and deleteAccount later match on.
		SQLiteDatabase db = getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(USER_TYPE, accountInfo.getType());
		cv.put(USER_ACCESSTOKEN, accountInfo.getToken());
		cv.put(USER_TOKENSECRET, accountInfo.getTokenSecret());
		cv.put(USER_NAME, accountInfo.getUserName());
		db.insert(TABLE_NAME_USER_INFO, null, cv);
		db.close();
		return 1;
	}

	/**
	 * 删除我的收藏
	 * @param channel
	 */
	public void deleteMyChannel(Channel channel)
	{
		SQLiteDatabase db = getWritableDatabase();
		// A given channel is matched by channleid alone.
		if(channel!=null){
			db.delete(TABLE_NAME_MY_CHANNLE_INFO, FIELD_CHANNLE_ID + "=?", new String[]{
					channel.getChannelID()});
		}else{
			db.delete(TABLE_NAME_MY_CHANNLE_INFO, null, null);	//删除所有
		}
	}

	/**
	 * 用户注销
	 * @param userName
	 */
	public void deleteAccount(String userName)
	{
		SQLiteDatabase db = getWritableDatabase();
		// Removes every account row carrying this userName, whatever its type.
		if(userName!=null){
			db.delete(TABLE_NAME_USER_INFO, USER_NAME + "=?", new String[]{
					userName});
		}else{
			db.delete(TABLE_NAME_USER_INFO, null, null);	//删除所有
		}
	}
	
	/**
	 * 删除关注频道
	 * @param channel
	 * @param userName
	 */
	public void deleteAttentionChannel(Channel channel, String userName)
	{
		SQLiteDatabase db = getWritableDatabase();
		// With a channel, only this user's follow of it is removed. A null channel clears follows
		// for all users, not just userName.
		if(channel!=null){
			db.delete(TABLE_NAME_ATTENTION_CHANNLE_INFO, FIELD_CHANNLE_ID + "=? and "+USER_NAME+"=?", new String[]{
					channel.getChannelID(),userName});
		}else{
			db.delete(TABLE_NAME_ATTENTION_CHANNLE_INFO, null, null);	//删除所有
		}
	}

	/**
	 * 查询定时列表
	 * 传Null则查询所有
	 * @param key
	 * @return
	 */
	public Cursor selectTimeChannel(String key)
	{
		Cursor cursor;
		// key is compared with channleid. Passing null returns every timer row.
		if (key == null)
		{
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.query(TABLE_NAME_TIME_CHANNLE_INFO, null, null, null, null, null, null);
		}
		else
		{
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.query(TABLE_NAME_TIME_CHANNLE_INFO, null, FIELD_CHANNLE_ID + "=?",
					new String[] {key}, null, null, null);
		}
		return cursor;
	}
	

	/**
	 * 删除定时数据
	 * @param channel
	 * @return
	 */
	public int deleteTimeChannel(Channel channel)
	{
		SQLiteDatabase db = getWritableDatabase();
		// Returns the number of rows deleted, which is 0 when none matched. The channel must be
		// non-null because its ID is read directly.
		return db.delete(TABLE_NAME_TIME_CHANNLE_INFO, FIELD_CHANNLE_ID + "=?", new String[] {
				channel.getChannelID()});
	}
	
	/**
	 * 插入定时数据，已存在则更新
	 * @param time
	 */
	public void insertTimeChannel(TimeChannel time)
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME_TIME_CHANNLE_INFO,
				null, FIELD_CHANNLE_ID + "=?",
				new String[] {time.getChannelID()}, null, null, null);
		// This makes the method an upsert keyed on channel ID: an ID not yet stored is inserted,
		// and an existing one is updated in place.
		if (cursor.getCount() == 0)
		{
				String sql = "insert into " + TABLE_NAME_TIME_CHANNLE_INFO + " ("
						+ FIELD_CHANNLE_NAME + "," 
						+ FIELD_CHANNLE_ID + "," 
						+ FIELD_CHANNLE_ADDRESS+ "," 
						+ FIELD_CHANNLE_STATE + "," 
						+ FIELD_CHANNLE_TIME + "," 
						+ FIELD_CHANNLE_METHOD+ ","
						+FIELD_CHANNLE_STOP_TIME+","
						+FIELD_CHANNLE_STOP_STATUS+ 
					") values (?,?,?,?,?,?,?,?);";
				SQLiteDatabase db1 = getWritableDatabase();
				// state goes into the INTEGER column unchanged. Every other value is converted
				// with String.valueOf.
				db1.execSQL(sql, new Object[] {
						String.valueOf(time.getChannelName()),
						String.valueOf(time.getChannelID()),
						String.valueOf(time.getUrl()),
						time.getState(),
						String.valueOf(time.getTime()),
						String.valueOf(time.getMathod()),
						String.valueOf(time.getStopTime()),
						String.valueOf(time.getStopStatus())});
				db1.close();
		}else{			
			ContentValues cv = new ContentValues();
			cv.put(FIELD_CHANNLE_NAME, time.getChannelName());
			cv.put(FIELD_CHANNLE_ID, time.getChannelID());
			cv.put(FIELD_CHANNLE_ADDRESS,time.getUrl());
			cv.put(FIELD_CHANNLE_STATE, time.getState());
			cv.put(FIELD_CHANNLE_TIME, time.getTime());
			cv.put(FIELD_CHANNLE_METHOD, time.getMathod());
			// The stop fields change only when stop status is non-null, and stoptime is written
			// only when the status is "1". For example, a row holding stoptime T that is updated
			// with status "0" gets status "0" but keeps T.
			if (null != time.getStopStatus()) {
				if (time.getStopStatus().equals("1")) {
					cv.put(FIELD_CHANNLE_STOP_TIME, time.getStopTime()); 
				}				
				cv.put(FIELD_CHANNLE_STOP_STATUS, time.getStopStatus());
			}
			SQLiteDatabase db1 = getWritableDatabase();
			db1.update(TABLE_NAME_TIME_CHANNLE_INFO, cv, FIELD_CHANNLE_ID + "=?", new String[]{time.getChannelID()});
			db1.close();
		}
		// The lookup cursor is closed after either branch.
		cursor.close();
	}
	
	/**
	 * 查询频道的类型
	 * @param channelID
	 * @return
	 */
	public Cursor selectChannelTypeByID(String channelID)
	{
		SQLiteDatabase db = getReadableDatabase();
		// The subquery finds the type of the channel with this ID, and the outer query returns
		// every channle row of that type, not just the type value. An unknown ID makes the
		// subquery NULL, and "type = NULL" matches nothing, so the cursor is empty.
		Cursor cursor = db.query(TABLE_NAME_CHANNLE_INFO, null, FIELD_CHANNLE_TYPE + "=(select "+FIELD_CHANNLE_TYPE+" from "+TABLE_NAME_CHANNLE_INFO+" where "+ FIELD_CHANNLE_ID +"=?)", new String[] { channelID }, null, null, null);
		return cursor;
	}
	
	/**
	 * Returns a cursor over every stored account whose type equals the given value. The caller
	 * closes it.
	 */
	public Cursor selectAccountByType(String type)
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME_USER_INFO, null, USER_TYPE + "=?", new String[] { type }, null, null, null);
		return cursor;
	}
}
