/*
 * Reads and updates expiration planner records through JDBC, using the db connection source
 * inherited from CMDBclass. One selectCards rewrites a caller's search query so it returns
 * ActualId and each row's class comment, sorted by expiration. The other selectCards queries the
 * active cards of one class. Rows become vectors of AssetBean matched to the selected attributes.
 * selectDateWarningId lists Planner row ids for an actual id, and modifyDateWarning sets warning
 * dates as expiration minus a number of days, in one batch.
 */
package cmdbuild.elements;

import cmdbuild.collection.AssetBean;
import cmdbuild.collection.AttributeBean;
import cmdbuild.db.DBService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class CMDBplanner extends CMDBclass
{

  private static final String ExpirationTable = "Planner";

  public CMDBplanner() {
    super();

  }

  public CMDBplanner(DBService db)  {
    super(db);

  }

  // Get cards.

  public Vector selectCards(Vector selectVector,String query,int limit,int offset) throws SQLException
  {
    System.out.println("Query PLANNERSELECTCARDS");
    
    Vector reportVector = new Vector();
    // The query must hold "FROM" and later "WHERE", and it is split at their first occurrences.
    // The first replaceAll also turns "IdClass" into "ActualIdClass", so the second call restores
    // it: "Id","IdClass" become "ActualId","IdClass".
    String beforeFrom = query.substring(0,query.indexOf("FROM"));
    beforeFrom = beforeFrom.replaceAll("Id","ActualId");
    beforeFrom = beforeFrom.replaceAll("ActualIdClass","IdClass");
    System.out.println("beforeFrom="+beforeFrom);
    String from = query.substring(query.indexOf("FROM"),query.indexOf("WHERE"));
    String where = query.substring(query.indexOf("WHERE"),query.length());
    
    //Joining also class comments    
    beforeFrom = beforeFrom+", pg_description.description ";      
    // Adds the class's table comment (objsubid 0 in PostgreSQL) as one extra last column, read at
    // index selectVector.size()+1. LEFT JOIN keeps classes that have no comment.
    from=from+" LEFT JOIN pg_class on pg_class.oid=\"IdClass\" LEFT JOIN pg_description ON pg_description.objoid = pg_class.oid AND pg_description.objsubid = 0 ";

    query = beforeFrom + from + where;

    query = query + " ORDER BY \"Expiration\",\"Warning\",\"Description\",\"Code\" ";

    // A limit or offset of 0 leaves that clause out.
    if(limit != 0)
      query = query + " LIMIT " + limit;
    if(offset != 0)
      query = query + " OFFSET " + offset;

    System.out.println("Query SELECTCARDS=" + query);

    ResultSet rs  = null;
    PreparedStatement stm = null;
    Vector assetVector  = null;

    Connection con = db.getConnection();

    try
    {
      if(con != null)
      {
        stm= con.prepareStatement(query);
        rs = stm.executeQuery();

        while(rs.next())
        {
          assetVector = setSearchResultObject(rs,selectVector);
          reportVector.add(assetVector);
        }
      }
    }
    catch(SQLException ex) { throw ex; }
    finally               { DBService.close(rs, stm, con); }
    return  reportVector;
  }

  // Get cards.
  public Vector selectCards(String className,Vector selectVector,int limit,int offset) throws SQLException
  {
    Vector reportVector = new Vector();

    // Do query.
    Enumeration es = selectVector.elements();
    String  query = "";
    AttributeBean  ab = null;

    while(es.hasMoreElements())
    {
      ab = (AttributeBean)es.nextElement();
      // Columns follow selectVector order; setResultObject maps column i to attribute i.
      if(  query.equals("") ) {
        query = "SELECT \"" + ab.getName() + "\"";
      } else {
        query = query + ", \"" + ab.getName() + "\"";
      }
    }

    query = query + " FROM \"" + className + "\" WHERE \"Status\"='A'";

    query = query + " ORDER BY \"IdClass\",\"Id\" ";

    if(limit != 0)
      query = query + " LIMIT " + limit;
    if(offset != 0)
      query = query + " OFFSET " + offset;

    System.out.println("Query SELECTCARDS=" + query);

    ResultSet rs  = null;
    PreparedStatement stm = null;
    Vector assetVector  = null;

    Connection con = db.getConnection();

    try
    {
      if(con != null)
      {
        stm= con.prepareStatement(query);
        rs = stm.executeQuery();

        while(rs.next())
        {
          assetVector = setResultObject(rs,selectVector);

          reportVector.add(assetVector);
        }
      }
    }
    catch(SQLException ex) { throw ex; }
    finally               { DBService.close(rs, stm, con); }

    return  reportVector;
  }


  /**
   * Function that allows to modify expiration warning for changed ActualIds, executed as a batch
   * @param assets Expiration dates
   * @param warnings List of strings representing integers
   * @param ids List of strings representing integers
   * @return true if the batch was executed
   * @throws SQLException
   */
  public boolean modifyDateWarning(Vector assets,Vector warnings,Vector ids) throws SQLException{
    boolean result=false;
    ResultSet rs  = null;
    String query = "";

    // The three vectors are matched by index; if their sizes differ, it returns false without
    // touching the database.
    if (assets.size()==warnings.size() && assets.size()==ids.size()){
      Connection con = db.getConnection();      
      Statement stm = con.createStatement();
      AssetBean as=null;
      String warning = "";
      Date dateW=null;
      long minus=0;
      long res=0;
      DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

      for (int i=0;i<assets.size();i++){
        as=(AssetBean)assets.elementAt(i);

        warning = "";
        minus=0;

        // Values must be in yyyy-MM-dd form; an empty or unparsable date skips the asset.
        if (as.getValue()!=null && as.getValue().length()>0){
          DEBUG.println("as val="+as.getValue());   
          try {
            dateW=formatter.parse(as.getValue());
          }
          catch (ParseException e) {
            dateW=null;
            e.printStackTrace();
          }              

          DEBUG.println("warnings[i]="+warnings.elementAt(i));   

          //Warning is given in days, converted to milliseconds...
          try{
            // "3" gives 259,200,000 ms, so the warning falls three days before expiration. A
            // non-numeric warning gives 0, which makes the warning equal to the expiration date.
            minus=Long.parseLong((String)warnings.elementAt(i))*24l*60l*60l*1000l;
          }

          catch(NumberFormatException e)
          {
            minus=0;
            e.printStackTrace();
          }

          if (dateW!=null){
            long id;
            try{
              // An id whose trimmed string is not a number skips only that asset.
              id=Long.parseLong(String.valueOf(ids.elementAt(i)).trim());
            }
            catch(NumberFormatException e)
            {
              e.printStackTrace();
              continue;
            }
            //Subtracting milliseconds for converting return as date.
            res= (dateW.getTime()-minus);
            dateW=new Date(res);
            warning=formatter.format(dateW);
            //Execute the update.
            query = "UPDATE \"" + ExpirationTable + "\" SET \"Warning\"='"+ warning + "' WHERE \"Id\"="+id+" AND \"Status\"='A' ;";

            DEBUG.println("Query MODIFYDATEWARNINGBATCH=" + query);

            // Each update touches only the active row with that Id; nothing runs until
            // executeBatch.
            stm.addBatch(query);

          }

        }
      }


    int[] tots=null;
    int tot=0;

      try
      {
        if(con != null) {
          
          // result turns true once the batch runs, whatever the update counts; the counts are only
          // summed for the debug line.
          tots = stm.executeBatch();  
          result=true;
        }

      }
      catch(SQLException ex)  {
        throw ex;
      }

      finally   {
        DBService.close(rs, stm, con);

      }

      if (tots!=null)
        for (int i=0;i<tots.length;i++)
          tot=tot+tots[i];
      
      DEBUG.println(tot+" lines modified");

    }
    else
      return false;

    return result;
  }

  public Vector selectDateWarningId(int CurrentId) throws SQLException {
    ResultSet rs = null;
    PreparedStatement stm = null;
    Vector ids = new Vector();

    String query = "";

    // Ids are returned as strings, which modifyDateWarning accepts through trim and
    // Long.parseLong.
    query =
        "SELECT \"Id\" FROM \"" + ExpirationTable + "\" WHERE \"ActualId\"=" + CurrentId
            + " AND \"Status\"='A';";

    DEBUG.println("Query SELECTDAYWARNINGID=" + query);

    Connection con = db.getConnection();

    try {
      if (con != null) {
        stm = con.prepareStatement(query);
        rs = stm.executeQuery();

        while (rs.next()) {
          ids.add(rs.getString(1));

        }

      }
    } catch (SQLException ex) {
      throw ex;
    }

    finally {
      DBService.close(rs, stm, con);

    }

    return ids;
  }

  private Vector setSearchResultObject(ResultSet rs,Vector selectVector)
  {
    Vector  assetVector = new Vector();
    AssetBean as          = null;
    AttributeBean  ab   = null;
    String comment="";

    try
    {
      Enumeration en=selectVector.elements();
      int i=1;
      while(en.hasMoreElements())
      {
        // An "Id" attribute is renamed "ActualId" on the caller's own bean, to match the column
        // rewritten in selectCards.
        ab=(AttributeBean)en.nextElement();
        //conversion necessary in search tab ...
        if (ab.getName().equals("Id"))
        ab.setName("ActualId");
        as = new AssetBean(ab);
        // The comment text from seven characters after "DESCR:" up to the first "|" becomes the
        // class description: "DESCR: Rack|X" gives "Rack". Without "DESCR:", the description is
        // empty.
        as.setValue(rs.getString(i));
    //extraction of comment
    comment=rs.getString(selectVector.size()+1);
    //parsing comment for desciption
    if (comment!=null && comment.indexOf("DESCR:")!=-1){
    //remove up to description start position
    comment=comment.substring(comment.indexOf("DESCR:")+7,comment.length());
    //So I cut up to first | found
      if (comment.indexOf("|")!=-1)
        comment=comment.substring(0,comment.indexOf("|"));
    as.getClassBean().setDescription(comment);
      }else
        as.getClassBean().setDescription("");
        assetVector.add(as);

        i++;
      }

      // The row's IdClass value, or 0 if IdClass was not selected, becomes the id of every asset's
      // ClassBean.
      int IdClass=0;
      //retrieve the idclass
      Enumeration en2=assetVector.elements();
      while(en2.hasMoreElements())
      {
        as=(AssetBean)en2.nextElement();
        if (as.getName().equals("IdClass")){
          IdClass=Integer.parseInt(as.getValue());
          break;
        }
      }

      //set it as classbean Id
      Enumeration en3=assetVector.elements();
      while(en3.hasMoreElements())
      {
        as=(AssetBean)en3.nextElement();
        as.getClassBean().setId(IdClass);
      }

    }
    catch(SQLException e) { e.printStackTrace(); }
    // On SQLException, the trace is printed and the assets built so far are returned.
    return  assetVector;
  }

  private Vector setResultObject(ResultSet rs,Vector selectVector)
  {
    Vector  assetVector = new Vector();
    AssetBean as          = null;
    AttributeBean  ab   = null;



    try
    {
      Enumeration en=selectVector.elements();
      int i=1;
      while(en.hasMoreElements())
      {
        ab=(AttributeBean)en.nextElement();
        as = new AssetBean(ab);
        // JDBC columns start at 1, so column i holds the i-th attribute.
        as.setValue(rs.getString(i));
        assetVector.add(as);
        i++;
      }
    }
    catch(SQLException e) { e.printStackTrace(); }
    return  assetVector;
  }

}
