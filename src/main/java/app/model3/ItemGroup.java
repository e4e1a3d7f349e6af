package app.model3;

import java.util.Collection;

/**
 * Carrying domain object.<br>
 * This implementation doesn't use getters or setters and has its members public accessible.
 */
public final class ItemGroup
{
 public String                 title;
 public Collection<Item>       primary;
 public Collection<Item>       secondary;


 /**
  * Always throws NullPointerException, so instances come only from ItemGroup(int), which leaves
  * every field null.
  */
 public ItemGroup()                                        {   throw null;   }
 public ItemGroup(int i)                                   {    ;   }
}
