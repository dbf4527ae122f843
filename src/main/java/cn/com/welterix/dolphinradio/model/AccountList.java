/*
 * Keeps an in-memory list of AccountInfo entries for one user and refuses a second entry with the
 * same access token. Entries can be added, looked up by position, removed by identity, or returned
 * as the live list.
 */
package cn.com.welterix.dolphinradio.model;

import android.content.Context;

import cn.com.welterix.dolphinradio.helper.DBHelper;

import java.util.ArrayList;

/**
 * 用来管理一个用户的多个微博
 *
 */
public class AccountList {
	private static final String FILE_NAME = "account.xml";
	private DBHelper dbHelper;
	private Context context;
	private ArrayList<AccountInfo>list;
	public AccountList(Context context) {
		dbHelper = new DBHelper(context);
        list = new ArrayList<AccountInfo>();
        this.context = context;
	}
	
    /**
     * Scans every entry in order and stops at the first whose token equals info's. info is added
     * only if nothing matched, and its token must not be null because checkAccount calls equals on
     * it.
     */
    public void addAccount(AccountInfo info){
    	boolean exist = false;
    	for(AccountInfo acount :list){
    		exist = checkAccount(info,acount);
    		if(exist){
    			break;
    		}
    	}
    	if(!exist){
    	    list.add(info);
    	}
    }
    
    public AccountInfo getAccount(int position){
    	// Throws IndexOutOfBoundsException for a position outside 0 to size-1.
    	return list.get(position);
    }
    
    public void removeAccount(AccountInfo info){
    	// AccountInfo does not override equals, so only the very same instance is removed.
    	list.remove(info);
    }
    public ArrayList<AccountInfo> getAllAccounts(){
    	// Returns the list itself, so a caller's changes affect this object.
    	return list;
    }
    
    public boolean checkAccount(AccountInfo info, AccountInfo account){
    	boolean ok = false;
    	if(info.getToken().equals((account.getToken()))){
    		ok = true;
    	}
		return ok;
    }
}
