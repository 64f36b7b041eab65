/*
 * Ordered item list stored in four parallel ArrayLists (text, id, value, extra) that share
 * indexes, registered with IcoApp under its own id. Every mutator changes all four lists at the
 * same index, so the lists stay the same length. Items are found by a linear scan of ids.
 * Duplicate ids are allowed, and each method acts on the first match, the last match or all
 * matches.
 */
package it.velreto.icolib;

import android.content.Context;

import java.util.ArrayList;

public class ItemList {

    //Internal Vars
    private ViewData info		= null;

    /**
     * Its size is the loop bound for every lookup.
     */
    private ArrayList<String>	texts	= null;
    private ArrayList<Integer>	ids  	= null;
    private ArrayList<Integer>	values	= null;
    private ArrayList<Integer>	extras	= null;

    //Initialize
    public ItemList(Context context, int objType, int parentId, String params){
        //Body
        initialize(objType, parentId, params);
    }

    public int getId(){
        //Interface
        return info.id;
    }

    public void removeItem(int idItem){
        int i;

        //Body
        for(i = 0;i < texts.size();i++){
            // Stops at the first matching id; later duplicates stay.
            if(ids.get(i) == idItem){
                texts.remove(i);
                ids.remove(i);
                values.remove(i);
                extras.remove(i);
                return;
            }

        }
    }

    public void setValue(int idItem,int value){
        int i;

        //Body
        for(i = 0;i < texts.size();i++){
            // There is no return here, so every item that shares this id gets the value.
            if(ids.get(i) == idItem){
                values.set(i,value);
            }

        }
    }

    public void initialize(int objType, int parentId, String params){
        //Body
        info = new ViewData();

        info.type = objType;

        //Store as Java Object
        info.id = IcoApp.iMain_AddJavaObj(this);

        info.parentId = parentId;
        info.parentRef = info.parentId;
        info.setTag(toString());
        info.setParams(params);

        texts 	= new ArrayList<String>();
        ids   	= new ArrayList<Integer>();
        values	= new ArrayList<Integer>();
        extras	= new ArrayList<Integer>();
    }

    public void setText(int idItem,String text){
        int i;

        //Body
        for(i = 0;i < texts.size();i++){
            if(ids.get(i) == idItem){
                texts.set(i,text);
                return;
            }

        }
    }

    public int indexOfId(int idItem){
        int result;
        int i;

        //Body
        result = -1;
        for(i = 0;i < texts.size();i++){
            // There is no early exit, so with duplicates the last matching index is returned; -1
            // when the id is absent.
            if(ids.get(i) == idItem) result = i;
        }

        return result;

    }

    public void setExtra(int idItem,int value){
        int i;

        //Body
        for(i = 0;i < texts.size();i++){
            if(ids.get(i) == idItem){
                extras.set(i,value);
            }

        }
    }

    public void addItem(int idItem,int beforeItem,String text){
        //Body
        if(beforeItem == -2){
            texts.add(text);
            ids.add(idItem);
            values.add(-1);
            extras.add(-100);
        }else if(beforeItem == -1){
            texts.add(0,text);
            ids.add(0,idItem);
            values.add(0,-1);
            extras.add(0,-100);
        }else{
            texts.add(beforeItem, text);
            ids.add(beforeItem,idItem);
            values.add(beforeItem,-1);
            extras.add(beforeItem,-100);
        }

    }

    public int getValue(int idItem){
        int val,i;

        //Body
        val = 0;
        for(i = 0;i < texts.size();i++){
            // The last match's value wins; 0 when the id is absent.
            if(ids.get(i) == idItem) val = values.get(i);
        }

        return val;

    }

    public int getExtra(int idItem){
        int val,i;

        //Body
        val = 0;
        for(i = 0;i < texts.size();i++){
            // Same scan as getValue: the last match wins, and 0 is returned when the id is absent.
            if(ids.get(i) == idItem) val = extras.get(i);
        }

        return val;

    }

}
