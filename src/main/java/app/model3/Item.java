package app.model3;

/**
 * Carrying domain object.<br>
 * This implementation doesn't use getters or setters and has its members public accessible.
 */
public final class Item
{
 public int             rank;
 public String          label;
 public String          code;

 
 /**
  * Arguments come as label, rank, code, which is not the field order.
  */
 public Item(String lbl, int rk, String cd)  { rank = rk; label = lbl; code = cd; }
 public Item()                               {    ;  }
 /**
  * The argument is ignored and the fields keep their defaults.
  */
 public Item(int i)                          {    ;  }

}
