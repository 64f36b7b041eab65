/*
 * Holder for a view's registration record: its IcoApp id, type code, parent id and reference, tag
 * and raw params string.
 */
package it.velreto.icolib;

public class ViewData {

    //Internal Vars
    public int		id			= -1;
    private String   params     = null;
    public int      type        = -1;
    public int		parentId	= -1;
    public int		parentRef	= -1;
    private String   tag;

    //Initialize
    public ViewData(){
    }

    /**
     * Drops only the strings; id, type and the parent ids keep their values.
     */
    public void clear(){
        //body
        tag    = null;
        params = null;
    }

    public void setTag(String value){
        //Interface
        tag = value;
    }

    public String getParams(){
        //Interface
        return params;
    }

    public void setParams(String newParams){
        //Interface
        params = newParams;
    }

}
