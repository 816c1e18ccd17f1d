/*
 * Builds a nested HTML navigation menu from the parent/child rows of the navigationtree table. The
 * three-argument constructor caches every row by parent name. It then builds levels: the children
 * of "Class" first, then one level for each path token, where each token is the index of an entry
 * in the level above. Each level has duplicate names merged and is sorted. Each level is rendered
 * into HTMLlevels as links, and getMenu nests each opened level under its chosen entry and joins
 * the result.
 */
package cmdbuild.elements;

import cmdbuild.collection.ClassBean;
import cmdbuild.db.DBService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

public class CMDBmenu
{
  private DBService db;
  private String path;
  /**
   * Element 0 holds the root beans, and each later element holds the children of the entry picked
   * by a path token.
   */
  private Vector   levels = new Vector(); // Hierarchical menu structure.
  private Vector   level, HTMLlevel;                  // Specific level.



  /**
   * Element i holds the link strings for element i of levels; getMenu merges and removes these
   * entries in place.
   */
  private Vector   HTMLlevels = new Vector(); //Hierarchical menu structure in
                                                       // HTML.
  private Vector palevVector = new Vector(); //Hierarchical numeric links...

  /**
   * Parent name mapped to a Vector of ClassBean children. It is filled by selectMenu() and read by
   * selectMenu(String).
   */
  private Hashtable menu = new Hashtable();

  // The constructor.

  public CMDBmenu() {
  }

  public CMDBmenu(DBService db)
  {
    this.db   = db;


  }


  /**
   * menuType "schema" renders class.jsp links and "management" renders search.jsp links; any other
   * value leaves HTMLlevels empty. path is a run of zero-based indexes, each followed by "A", such
   * as "2A0A".
   */
  public CMDBmenu(DBService db,String path,String menuType)
  {
    this.path = path;

    this.db   = db;

    System.out.println("**MENU**");

    //Load menu from database

    try
    {
      // The whole tree is cached first because selectMenu(String) only reads that cache; if this
      // fails, every level comes out empty.
      this.selectMenu();
    }

    catch(SQLException e1)
    {
      System.out.println("Error! Can't get the menu from database");
      e1.printStackTrace();
    }

    String mtok = "";
    int mlevel = 0;
    ClassBean men=null;
    Vector levelCleaned=null;

    //Get the first level from database
    if (path!=null && !path.equals("")){
    try
    {
      level = selectMenu("Class");
    }
    catch(SQLException e1)
    {
      e1.printStackTrace();
    }

    //Clean duplicated names and join description of repeated icons and order
    // vector...
    Enumeration enim=level.elements();
    ClassBean cb=null;
    ClassBean oldcb=null;
    Hashtable ht=new Hashtable();

    // The first bean seen for a name is kept, and later descriptions are appended to it: children
    // A:"x", B:"y", A:"z" leave A with "x/z". This edits the bean held in the menu table itself.
    while (enim.hasMoreElements())
    {
      cb=(ClassBean)enim.nextElement();
      if (!ht.containsKey(cb.getName()))
        ht.put(cb.getName(),cb);
     else
      {
        //Has duplicated name so I'm joining description with "/"
        oldcb=(ClassBean)ht.get(cb.getName());
        String desc=oldcb.getDescription()+"/"+cb.getDescription();
        oldcb.setDescription(desc);
      }
    }

    //order
    Enumeration enime=ht.elements();
    LinkedList orderedCollection=new LinkedList();
    while (enime.hasMoreElements())
    {
      cb=(ClassBean)enime.nextElement();
      orderedCollection.add(cb.getName());


    }

    // Hashtable order is unspecified, so names are sorted (case-sensitive) to give fixed
    // positions, which the path tokens and link indexes refer to.
    Collections.sort(orderedCollection);

    Iterator it=orderedCollection.iterator();
    levelCleaned=new Vector();
    String name="";
    while (it.hasNext())
    {
        name=(String)it.next();
        cb=(ClassBean)ht.get(name);
        levelCleaned.add(cb);
    }


      level=levelCleaned;
    levels.insertElementAt(level,0); // Insert first level
    mlevel = 1;


    StringTokenizer tok = new StringTokenizer(path, "A", false); // Get tokens from
                                                           // path.
    while (tok.hasMoreTokens())
    {
      mtok  = tok.nextToken();
      // A non-numeric token throws NumberFormatException, which nothing here catches.
      int mtokn=Integer.parseInt(mtok);
      // Getting the hierarchical level just inserted.
      level  = (Vector)levels.elementAt(mlevel-1);
      if (level!=null && level.size()>0)
      {
        // An index past the end adds no level, so the next token indexes the same level again.
        if (mtokn<level.size())
        {
          // Getting the element of the level selected by the administrator.
          men = (ClassBean)level.elementAt(mtokn);
          // Retrieving data of the next level.
          try
          {
            // An entry with no children still adds an empty level; later tokens then find it empty
            // and add nothing.
            level = selectMenu(men.getName());
          }
          catch(SQLException e)
          {
            e.printStackTrace();
          }


          //Clean duplicated names and join description of repeated icons and
          // order vector...
          enim=level.elements();
          cb=null;
          oldcb=null;
          ht=new Hashtable();

          while (enim.hasMoreElements())
          {
            cb=(ClassBean)enim.nextElement();
            if (!ht.containsKey(cb.getName()))
              ht.put(cb.getName(),cb);
           else
            {
              //Has duplicated name so I'm joining description with "/"
              oldcb=(ClassBean)ht.get(cb.getName());
              String desc=oldcb.getDescription()+"/"+cb.getDescription();
              oldcb.setDescription(desc);
            }
          }
          //order
          enime=ht.elements();
          orderedCollection=new LinkedList();
          while (enime.hasMoreElements())
          {
            cb=(ClassBean)enime.nextElement();
            orderedCollection.add(cb.getName());

          }
          Collections.sort(orderedCollection);

          it=orderedCollection.iterator();
          levelCleaned=new Vector();
          name="";
          while (it.hasNext())
          {

            name=(String)it.next();
              cb=(ClassBean)ht.get(name);
              levelCleaned.add(cb);

          }

          level=levelCleaned;

          // Insert the new level in the complete menu structure.

          levels.insertElementAt(level,mlevel);
          // mlevel equals levels.size() before the insert, so the insert appends.
          mlevel++;

        }
      }
    }

    }
    else  // path is null or empty
    {

      try
      {
        level = selectMenu("Class");

        //Clean duplicated names and join description of repeated icons and
        // order vector...
        Enumeration enim=level.elements();
        ClassBean cb=null;
        ClassBean oldcb=null;
        Hashtable ht=new Hashtable();

        while (enim.hasMoreElements())
        {
          cb=(ClassBean)enim.nextElement();
          if (!ht.containsKey(cb.getName()))
            ht.put(cb.getName(),cb);
         else
          {
            //Has duplicated name so I'm joining description with "/"
            oldcb=(ClassBean)ht.get(cb.getName());
            String desc=oldcb.getDescription()+"/"+cb.getDescription();
            oldcb.setDescription(desc);
          }
        }

        //order
        Enumeration enime=ht.elements();
        LinkedList orderedCollection=new LinkedList();
        while (enime.hasMoreElements())
        {
          cb=(ClassBean)enime.nextElement();
          orderedCollection.add(cb.getName());

        }

        Collections.sort(orderedCollection);

        Iterator it=orderedCollection.iterator();
        levelCleaned=new Vector();
        String name="";
        while (it.hasNext())
        {
            name=(String)it.next();
              cb=(ClassBean)ht.get(name);
              levelCleaned.add(cb);
        }

          level=levelCleaned;


        levels.insertElementAt(level,0); // Insert first level
      }
      catch(SQLException e)
      {
        System.out.println("Errore SQL:"+e);
      }

    }


    // Element i of palevVector is the token prefix above depth i; for "2A0A" the elements are "",
    // "2A" and "2A0A". Tokens skipped while building levels are still counted.
    StringTokenizer tok = new StringTokenizer(path != null ? path : "", "A", false);
    palevVector.add("");
    int i=1;
    while (tok.hasMoreTokens()){
    		
      mtok  = tok.nextToken();
      String newpal=""+palevVector.elementAt(i-1)+mtok+"A";
      palevVector.add(newpal);
      
      i++;
    }
    
    
    if (menuType.equals("schema"))
      this.doHTMLSch();
    else  if (menuType.equals("management")) 
      this.doHTMLMan();


  }




  // Select whole menu from database (on startup) and put in a hashtable.

  public void  selectMenu() throws SQLException{

    ResultSet rs  = null;
    PreparedStatement stm = null;
    ClassBean  cb  = null;

    String query = "SELECT parent,parentdescription,child,childdescription FROM navigationtree";

    System.out.println("Query SELECTMENU=" + query);
    Connection con = db.getConnection();

    String par = "";
    Vector vett=null;

    try
    {
      if(con != null)
      {
        stm = con.prepareStatement(query);
        rs  = stm.executeQuery();

        while(rs.next())
        {          
          // Each row appends one bean, built from the child columns, to the vector under its
          // parent value.
          par = rs.getString(1);
          if (!menu.containsKey(par)){
            cb  = new ClassBean();
            cb.setName(rs.getString(3));
            cb.setDescription(rs.getString(4));
            vett=new Vector();
            vett.add(cb);
            menu.put(par,vett);
          }
          else{
            vett=(Vector)menu.get(par);
            cb  = new ClassBean();
            cb.setName(rs.getString(3));
            cb.setDescription(rs.getString(4));
            vett.add(cb);
            menu.put(par,vett);
          }
        }
      }
    }
    catch(SQLException ex) { throw ex; }
    finally               { DBService.close(rs, stm, con); }

  }




  // Get the children of the given parent from the loaded menu.

  public Vector selectMenu(String name) throws SQLException{
    
    // Returns the cached Vector itself, so edits to its beans show in the cache. An unknown parent
    // gives a new empty Vector.
    Vector vett=new Vector();
    if (menu.containsKey(name))
      vett=(Vector)menu.get(name);
    
    return vett;
  }




  // Create HTML menu structure  for schema.

  public void  doHTMLSch()
  {
    for(int i=0; i<levels.size(); i++)
    {
      level     = (Vector)levels.elementAt(i);
      HTMLlevel = new Vector();

      Enumeration en  = level.elements();

      int step=0;
      while(en.hasMoreElements())
      {
        ClassBean  item = (ClassBean)en.nextElement();
        // m is the depth prefix plus this entry's position and "A"; with path "2A0A", entry 1 at
        // depth 1 gets m=2A1A.
        String itemLink = "&nbsp;<a href=\"class.jsp?class="+item.getName()+"&mode=show&disabled=true&m="+palevVector.elementAt(i)+step+"A\" class=\"menu\" alt=\""+item.getDescription()+"\" title=\""+item.getDescription()+"\"><img src=\"images/punto_chiuso.gif\" hspace=\"3\">"+item.getDescription()+"</a><br/>";

        HTMLlevel.add(itemLink);
        step++;
      }

      HTMLlevels.add(HTMLlevel);
    }

  }
  
  // Create HTML menu structure  for management.

  public void  doHTMLMan()
  {
    for(int i=0; i<levels.size(); i++)
    {
      level     = (Vector)levels.elementAt(i);
      HTMLlevel = new Vector();

      Enumeration en  = level.elements();

      int step=0;
      while(en.hasMoreElements())
      {
        ClassBean  item = (ClassBean)en.nextElement();
        // Same layout as doHTMLSch, but it links to page 1 of search.jsp.
        String itemLink = "&nbsp;<a href=\"search.jsp?page=1&class="+item.getName()+"&mode=show&m="+palevVector.elementAt(i)+step+"A\" class=\"menu\" alt=\""+item.getDescription()+"\" title=\""+item.getDescription()+"\"><img src=\"images/punto_chiuso.gif\" hspace=\"3\">"+item.getDescription()+"</a><br/>";

        HTMLlevel.add(itemLink);
        step++;
      }
      HTMLlevels.add(HTMLlevel);
    }
  }

  // Give the whole menu (HTML structure).

  public String getMenu()
  {
    String HTMLtext = "", str;
    String head = "<div class=\"indent\">", foot = "</div>";
    Vector HTMLvector = new Vector();
    String step="";
    if (path!=null && !path.equals("")){
      StringTokenizer tok = new StringTokenizer(path, "A", false); // Get tokens from
      int numlevel=0;
      int totalLevels=1;
      // ht maps each depth, as a string, to the index chosen there; totalLevels is the token count
      // plus one.
      Hashtable ht=new Hashtable();

      while (tok.hasMoreTokens())
      {
        step  = tok.nextToken();
        ht.put(String.valueOf(numlevel),step);
        numlevel++;
        totalLevels++;
      }   
      
    //Get from highest to lowest level
    for (int lev=(totalLevels-1); lev>0 && lev<HTMLlevels.size(); lev--)
      {
        //Get levels
        Vector v1=(Vector)HTMLlevels.elementAt(lev-1);
        // Works from the deepest level upward. Each pass closes level lev with the footer, opens
        // the chosen entry's icon in its parent and splices the head and child links after that
        // entry. It then drops lev, so the nested block moves up on the next pass. If HTMLlevels
        // has no more elements than there are path tokens, nothing is nested.
        Vector v2=(Vector)HTMLlevels.elementAt(lev);
        v2.add(foot);
        //Get current step
        int pos=Integer.parseInt((String)ht.get(String.valueOf(lev-1)));
        //Change requested icon
        String change=(String)v1.elementAt(pos);
        // With path "1A", pos is 1, giving: entry 0, opened entry 1, head div, child links,
        // closing div, then the rest of level 0.
        v1.remove(pos);
        change=change.replaceFirst("punto_chiuso.gif",
            "punto_aperto.gif");
        v1.insertElementAt(change,pos);
        v1.insertElementAt(head,pos+1); //Insert head
        v1.addAll(pos+2,v2);                //Insert menu
        // Because HTMLlevels is changed in place, any later call sees the merged structure.
        HTMLlevels.remove(lev);

        //Set new updated levels in vector
        HTMLlevels.setElementAt(v1,lev-1);
      }
    HTMLvector=(Vector)HTMLlevels.elementAt(0);
    }
    else  // path is null or empty
    {
      HTMLvector=(Vector)HTMLlevels.elementAt(0);
    }

    Enumeration enu = HTMLvector.elements();

    // Retrieve data inside
    while(enu.hasMoreElements())
    {
      str     = (String)enu.nextElement();
      HTMLtext = HTMLtext + str +  "\n";
    }

    return HTMLtext;
  }


 /**
  * Prints the bean names of each level, one block per level, in the layout of levels.
  */
 public void stampa(Vector vett)
 {
   System.out.println("--- Vector levels ---");

   Enumeration en  = vett.elements();
   Vector lev  = null;
   while(en.hasMoreElements())
   {
     lev       = (Vector)en.nextElement();
     Enumeration enu = lev.elements();

     while(enu.hasMoreElements())
     {
       ClassBean  item = (ClassBean)enu.nextElement();
       System.out.println(item.getName());
     }

     System.out.println("---");
   }
 }

 /**
  * Prints the strings of each level, in the layout of HTMLlevels.
  */
 public void  stampaHTML(Vector vett)
 {
   System.out.println("--- Vector levels ---");

   Enumeration en  = vett.elements();

   Vector lev=null;

   while(en.hasMoreElements())
   {
     lev       = (Vector)en.nextElement();
     Enumeration enu = lev.elements();

     while(enu.hasMoreElements())
     {
       String  item = (String)enu.nextElement();
       System.out.println(item);
     }

     System.out.println("---");
   }
 }
}
