/*
 * Loads to-do type id/name pairs from a raw JSON resource and maps a type id to its display name.
 * When no entry matches, the id itself is returned. Each lookup rereads and reparses the whole
 * resource.
 */
package tw.org.renmevik.phonereg.M27_ToDoList.DataClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.org.renmevik.phonereg.CgmhActivity;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CToDoType {
    public String todo_type_id = "";
    public String todo_type_name = "";

    public static ArrayList<CToDoType> getToDoTypeArrayListFromJsonFile() {
        String jsonStr = CCommonAPI.steam2string(CgmhActivity.getContext().getResources().openRawResource(R.raw.todo_type));
        CCommonAPI.DLog("ID Json", jsonStr);
        ArrayList<CToDoType> todoTypeArray = new ArrayList<CToDoType>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for(int i = 0; i < jsonArray.length(); i++){
                CToDoType toDoType = new CToDoType();
                JSONObject jObj = jsonArray.getJSONObject(i);
                toDoType.todo_type_id = jObj.getString("todo_type_id");
                toDoType.todo_type_name = jObj.getString("todo_type_name");
                todoTypeArray.add(toDoType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return todoTypeArray;
    }

    public static String getToDoTypeNameFromID(String todo_type_id) {
        CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
        CCommonAPI.DLog("todo_type_id" , todo_type_id);
        ArrayList<CToDoType> todoTypeArray = getToDoTypeArrayListFromJsonFile();
        for (int j = 0; j <  todoTypeArray.size(); j++) {
            CToDoType todoType = todoTypeArray.get(j);
            if(todoType.todo_type_id.equals(todo_type_id)){
                return todoType.todo_type_name;
            }
        }
        // With no match the input comes back unchanged, so an id missing from the resource is
        // shown as its raw code.
        return todo_type_id;
    }
}
