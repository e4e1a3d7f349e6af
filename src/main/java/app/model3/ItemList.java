package app.model3;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Carrying domain object.<br>
 * This implementation doesn't use getters or setters and has its members public accessible.
 */
public final class ItemList
{
 public String                  name;
 public Collection<Item>        entries;
  

 /**
  * Keeps the given list itself, not a copy, so later changes to p_list show in entries.
  */
 public ItemList(String p_name, ArrayList<Item> p_list)    {   name = p_name; entries = p_list; }
 /**
  * Leaves name and entries null.
  */
 public ItemList()                                         {    ;   }

}
