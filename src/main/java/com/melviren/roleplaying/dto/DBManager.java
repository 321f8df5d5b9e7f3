/*
 * Stores game news and messages in a private SQLite database named by CoreConstants.DB_NAME and
 * reads them back as NewsInfo and MessageInfo lists. Each public method opens the database through
 * openOrCreateDB, which first creates the table it needs, and closes the connection before
 * returning. The connection and cursor are shared static fields, so calls are not meant to
 * overlap. The message table has an extra senderArmyId column only when DB_NAME equals the
 * WORLD_WAR game name, and the insert and read code branches on the same test. After each save,
 * checkAndDeleteRecords trims the table to 100 rows.
 */
package com.melviren.roleplaying.dto;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.melviren.roleplayinggame.bo.MessageInfo;
import com.melviren.roleplayinggame.bo.NewsInfo;
import com.melviren.roleplayinggame.utils.CoreConstants;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	/**
	 * Reassigned by every method through openOrCreateDB and closed before that method returns, so
	 * it never stays open between calls.
	 */
	private static SQLiteDatabase DBConnector;
	/**
	 * Cursor of the latest query; closeCursorAndDB or checkAndDeleteRecords closes it.
	 */
	private static Cursor c;

	private static final String DB_NAME = CoreConstants.DB_NAME;
	private static final String table_news = "news";
	private static final String table_message = "message";
	
	/**
	 * Inserts each item with a non-zero id, from the highest list index down to index 0, then
	 * trims the table. Returns true only if a non-empty list was written without an exception; a
	 * null or empty list returns false but the trim still runs.
	 */
	public static boolean saveNews(List<NewsInfo> newsList, Context context){
		String query = "";
		boolean result = false;
		SQLiteStatement stmt = null;
		try{
			if(newsList != null && !(newsList.size()==0)){
				DBConnector = openOrCreateDB(context,table_news);
				for(int i=newsList.size()-1;i>=0;i--){
					// newsId is the primary key, so a news id already stored makes execute throw a
					// SQLiteException. That ends the loop, leaves earlier inserts in place and
					// returns false.
					if(newsList.get(i).getId()!=0){
						query = "INSERT INTO news(newsId,event,result,eventDate, initiatorId, initiatorName, " +
								"type) Values(?,?,?,?,?,?,?)";
						stmt = DBConnector.compileStatement(query);
						stmt.bindLong(1, newsList.get(i).getId());
						stmt.bindString(2, newsList.get(i).getTitle());
						stmt.bindString(3, newsList.get(i).getDetail());
						stmt.bindString(4, newsList.get(i).getTime());
						stmt.bindLong(5, newsList.get(i).getInitiatorId());
						stmt.bindString(6, newsList.get(i).getInitiatorName());
						stmt.bindLong(7, newsList.get(i).getNewstype());
						stmt.execute();
					}
				}
				result = true;
			} 
			// Opens and closes its own connection, so the finally block below closes DBConnector a
			// second time.
			checkAndDeleteRecords(context, table_news);
		}
		catch(SQLiteException se){
			se.printStackTrace();
			result = false;
		}catch(Exception e){
        	e.printStackTrace();
        	result = false;
        }
		finally{
			if(stmt!=null)
				stmt.close();
			DBConnector.close();
		}
		
		return result;
	}
	
	/**
	 * Same flow as saveNews, except that it inserts every item, including id 0, and catches only
	 * SQLiteException.
	 */
	public static boolean saveMessages(List<MessageInfo> messageList, Context context){
		String query = "";
		boolean result = false;
		SQLiteStatement stmt = null;
		try{
			if(messageList != null && !(messageList.size()==0)){
				DBConnector = openOrCreateDB(context,table_message);
				for(int i=messageList.size()-1;i>=0;i--){
					// The column list must match the table that openOrCreateDB built under the
					// same WORLD_WAR test. Otherwise the seventh bind would target a column that
					// does not exist.
					if(CoreConstants.DB_NAME.equals(CoreConstants.GamesNames.WORLD_WAR)){
						query = "INSERT INTO message(msgId, senderId, senderName, dateSent, message, " +
							"type,senderArmyId) Values(?,?,?,?,?,?,?)";
					}else{
						query = "INSERT INTO message(msgId, senderId, senderName, dateSent, message, " +
							"type) Values(?,?,?,?,?,?)";
					}
					stmt = DBConnector.compileStatement(query);
					stmt.bindLong(1, messageList.get(i).getId());
					stmt.bindLong(2, messageList.get(i).getSenderId());
					stmt.bindString(3, messageList.get(i).getSenderName());
					stmt.bindString(4, messageList.get(i).getTime());
					stmt.bindString(5, messageList.get(i).getDetail());
					stmt.bindLong(6, messageList.get(i).getMessagetype());
					if(CoreConstants.DB_NAME.equals(CoreConstants.GamesNames.WORLD_WAR)){
						stmt.bindLong(7, messageList.get(i).getSenderArmyId());
					}
					stmt.execute();
				}
				result = true;
			} 
			checkAndDeleteRecords(context, table_message);
		}
		catch(SQLiteException se){
			se.printStackTrace();
			result = false;
		}
		finally{
			if(stmt!=null)
				stmt.close();
			DBConnector.close();
		}
		
		return result;
	}
	
	/** Closes the cursor and the database; either is null if opening or querying threw. */
	private static void closeCursorAndDB(){
		if(c != null)
			c.close();
		if(DBConnector != null)
			DBConnector.close();
	}

	/**
	 * Opens the database and creates only the table named by tableName if it is missing; any other
	 * name just opens it. A SQLiteException is printed and the current DBConnector is still
	 * returned. If opening itself threw, that is the connection from the previous call.
	 */
	protected static SQLiteDatabase openOrCreateDB(Context context, String tableName)
	{
		try{
			DBConnector =  context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    		if(tableName.equals(table_news)){
    			DBConnector.execSQL("CREATE TABLE IF NOT EXISTS news "+
    				    "(newsId BIGINT primary key, "+
    				    "event TEXT, "+
    				    "result TEXT, "+
    				    "eventDate DATETIME, "+
    	    		    "initiatorId BIGINT, "+
    	    		    "initiatorName TEXT, "+
    	    		    "type INT);"); 
    		}else if(tableName.equals(table_message)){
    			if(CoreConstants.DB_NAME.equals(CoreConstants.GamesNames.WORLD_WAR)){
	    			DBConnector.execSQL("CREATE TABLE IF NOT EXISTS message "+
	    				    "(msgId BIGINT primary key, "+
	    				    "senderId BIGINT, "+
	    				    "senderName TEXT, "+
	    				    "dateSent DATETIME, "+
	    	    		    "message TEXT, "+
	    	    		    "type INT,"+
	    	    		    "senderArmyId INT );");  
    			}else{
    				DBConnector.execSQL("CREATE TABLE IF NOT EXISTS message "+
    					    "(msgId BIGINT primary key, "+
    					    "senderId BIGINT, "+
    					    "senderName TEXT, "+
    					    "dateSent DATETIME, "+
    		    		    "message TEXT, "+
    		    		    "type INT);");  
    			}
    		}
	     }
	     catch(SQLiteException se )
	     {
	    	 se.printStackTrace();
	     }
		return DBConnector;
	}
	
	/**
	 * Returns every stored news row in table order, or an empty list if the query fails. newsId,
	 * initiatorId and type are read as strings and parsed. A NumberFormatException from parsing is
	 * not caught, but the finally block still closes the cursor and the database.
	 */
	public static List<NewsInfo> getNews(Context context){
		String query = "SELECT * FROM " + table_news +";";
		c = null;
		List<NewsInfo> newsList = new ArrayList<NewsInfo>();
		try{
			DBConnector = openOrCreateDB(context,table_news);
			c = DBConnector.rawQuery(query, null);
			if (c != null && c.moveToFirst()) {
				do {
					NewsInfo news = new NewsInfo();
					String newsId = c.getString((c.getColumnIndex("newsId")));
					String newsTitle = c.getString((c.getColumnIndex("event")));
					String newsDetail = c.getString((c.getColumnIndex("result")));
					String newsDateTime = c.getString((c.getColumnIndex("eventDate")));
					String initiatorId = c.getString((c.getColumnIndex("initiatorId")));
					String initiatorName = c.getString((c.getColumnIndex("initiatorName")));
					String newsType = c.getString((c.getColumnIndex("type")));
					
					news.setId(Long.parseLong(newsId));
					news.setTitle(newsTitle);
					news.setDetail(newsDetail);
					news.setInitiatorId(Long.parseLong(initiatorId));
					news.setInitiatorName(initiatorName);
					news.setnewsType(Integer.parseInt(newsType));
					news.setTime(newsDateTime);
					newsList.add(news);
				} while (c.moveToNext());
			}
		}
		catch(SQLiteException se){
			se.printStackTrace();
		}
		finally{
			closeCursorAndDB();
		}
		return newsList;
	}
	
	public static List<NewsInfo> getTypeWiseNews(Context context,int type){
		String query;
		// Type 0 returns every type except 2, 3, 4, 6, 8 and 18. Type 3 groups 3, 4, 8 and 18. Any
		// other value matches exactly; for example 5 gives WHERE type = 5. Each query returns at
		// most 30 rows, highest newsId first.
		if(type == 0) {
			query = "SELECT * FROM " + table_news +" WHERE type NOT IN(2,3,4,6,8,18) ORDER By newsId Desc LIMIT 30;";
		}else if(type == 3){
			query = "SELECT * FROM " + table_news +" WHERE type IN(3,4,8,18) ORDER By newsId Desc LIMIT 30;";
		}else{
			query = "SELECT * FROM " + table_news +" WHERE type = "+type+" ORDER By newsId Desc LIMIT 30;";
		}
		c = null;
		List<NewsInfo> newsList = new ArrayList<NewsInfo>();
		try{
			DBConnector = openOrCreateDB(context,table_news);
			c = DBConnector.rawQuery(query, null);
			if (c != null && c.moveToFirst()) {
				do {
					NewsInfo news = new NewsInfo();
					String newsId = c.getString((c.getColumnIndex("newsId")));
					String newsTitle = c.getString((c.getColumnIndex("event")));
					String newsDetail = c.getString((c.getColumnIndex("result")));
					String newsDateTime = c.getString((c.getColumnIndex("eventDate")));
					String initiatorId = c.getString((c.getColumnIndex("initiatorId")));
					String initiatorName = c.getString((c.getColumnIndex("initiatorName")));
					String newsType = c.getString((c.getColumnIndex("type")));
					
					news.setId(Long.parseLong(newsId));
					news.setTitle(newsTitle);
					news.setDetail(newsDetail);
					news.setInitiatorId(Long.parseLong(initiatorId));
					news.setInitiatorName(initiatorName);
					news.setnewsType(Integer.parseInt(newsType));
					news.setTime(newsDateTime);
					newsList.add(news);
				} while (c.moveToNext());
			}
		}
		catch(SQLiteException se){
			se.printStackTrace();
		}
		finally{
			closeCursorAndDB();
		}
		return newsList;
	}
	
	/**
	 * Returns every stored message in table order, or an empty list on a SQLiteException. Numeric
	 * columns are parsed from their string form, as in getNews.
	 */
	public static List<MessageInfo> getMessages(Context context){
		String query = "SELECT * FROM " + table_message +";";
		c = null;
		List<MessageInfo> messageList = new ArrayList<MessageInfo>();
		try{
			DBConnector = openOrCreateDB(context,table_message);
			c = DBConnector.rawQuery(query, null);
			if (c != null && c.moveToFirst()) {
				do {
					MessageInfo message = new MessageInfo();
					String msgId = c.getString((c.getColumnIndex("msgId")));
					String senderID = c.getString((c.getColumnIndex("senderId")));
					String senderName = c.getString((c.getColumnIndex("senderName")));
					String dateSent = c.getString((c.getColumnIndex("dateSent")));
					String messageText = c.getString((c.getColumnIndex("message")));
					String msgtype = c.getString((c.getColumnIndex("type")));
					
					message.setId(Long.parseLong(msgId));
					message.setSenderId(Long.parseLong(senderID));
					message.setSenderName(senderName);
					message.setDetail(messageText);		
					// the time and type are restored from the stored dateSent and type.
					message.setTime(dateSent);
					message.setMessageType(Integer.parseInt(msgtype));
					// Only WORLD_WAR databases create the senderArmyId column, so reading it under
					// any other name would find no such column.
					if(CoreConstants.DB_NAME.equals(CoreConstants.GamesNames.WORLD_WAR)){
						String senderArmyId = c.getString((c.getColumnIndex("senderArmyId")));
						message.setSenderArmyId(Integer.parseInt(senderArmyId));
					}
					messageList.add(message);
				} while (c.moveToNext());
			}
		}
		catch(SQLiteException se){
			se.printStackTrace();
		}
		finally{
			closeCursorAndDB();
		}
		return messageList;
	}
	
	/**
	 * Trims tableName to at most 100 rows. With 130 rows it deletes 30: the first 30 ids the
	 * subquery returns in SQLite's row order, since the subquery has no ORDER BY.
	 */
	private static void checkAndDeleteRecords(Context context,String tableName){
		DBConnector = openOrCreateDB(context,tableName);
		String count = "";
		String query = "SELECT COUNT (*) AS no_of_records FROM " + tableName + ";";
		c = DBConnector.rawQuery(query, null);
		if (c != null && c.moveToFirst())
			count = c.getString((c.getColumnIndex("no_of_records")));
		// If the count query returns no row, count stays empty and parseInt throws
		// NumberFormatException.
		int cnt = Integer.parseInt(count);
		if(cnt>100){
			int noOfDeleteRecords = cnt - 100;
			// the message table keys its rows by msgId, the news table by newsId
			String idColumn = tableName.equals(table_message) ? "msgId" : "newsId";
			String qur = "DELETE FROM " + tableName + " WHERE " + idColumn + " IN(SELECT " + idColumn + " FROM " + tableName + 
							" LIMIT "+noOfDeleteRecords+");";
			DBConnector.execSQL(qur);
		}
		c.close();
		DBConnector.close();
	}
	
	/**
	 * Returns the largest value in columnName, or 0 when the table is empty (MAX yields NULL) or
	 * the query fails. Both names are concatenated straight into the SQL.
	 */
	public static long getLastRecordId(Context context,String tableName,String columnName){
		long id = 0;
		String query = "SELECT MAX("+columnName+") AS "+columnName+" FROM " + tableName + ";";
		c = null;
		try{
			DBConnector = openOrCreateDB(context,tableName);
			c = DBConnector.rawQuery(query, null);
			// An aggregate query yields exactly one row, so moveToLast lands on the same row as
			// moveToFirst.
			if (c != null &&  c.moveToLast()) {
				String lastId = c.getString((c.getColumnIndex(columnName)));
				if(lastId != null)
					id = Long.parseLong(lastId);
			}
		}
		catch(SQLiteException se){
			se.printStackTrace();
		}finally{
			closeCursorAndDB();
		}
		return id;
	}	
	
	/**
	 * Filters on msgId whatever tableName is passed. Going through openOrCreateDB means the
	 * message table exists before the DELETE runs.
	 */
	public static void deleteMessage(Context context,String tableName,long messageId){
		String query = "DELETE FROM " + tableName + " WHERE msgId = "+messageId+";";
		try{
			DBConnector = openOrCreateDB(context,tableName);
			DBConnector.execSQL(query);
		}
		catch(SQLiteException se){
			se.printStackTrace();
		}finally{
			DBConnector.close();
		}
	}
	
	/**
	 * Removes all rows but keeps the table, unlike resetDB.
	 */
	public static void deleteNews(Context context){
		try{
			DBConnector = openOrCreateDB(context,table_news);
			DBConnector.execSQL("DELETE FROM " + table_news + ";");
		}
		catch(SQLiteException se){
			se.printStackTrace();
		}finally{
			DBConnector.close();
		}
	}
	
	/**
	 * Drops both tables; the next openOrCreateDB call for each recreates it empty. Each drop first
	 * opens through openOrCreateDB, so DROP TABLE finds the table even on a fresh database. If the
	 * first drop throws, the message table is left untouched.
	 */
	public static void resetDB(Context context){
		String qur = "DROP TABLE news;";
		String qur1 = "DROP TABLE message;";
		try{
			DBConnector = openOrCreateDB(context,table_news);
			DBConnector.execSQL(qur);
			DBConnector.close();
			DBConnector = openOrCreateDB(context,table_message);
			DBConnector.execSQL(qur1);
		}catch (SQLiteException se) {
			se.printStackTrace();
		} finally{
			DBConnector.close();
		}
	}
}
