package cmdbuild.presentation;

/**
 * <p> Presentation rappresenta un'interfaccia che indica quali sono i metodi da implementare
 * nel design pattern che si sta utilizzando (view)</p>
 */

public interface Presentation {

   /**
    * Every view method returns its markup as a String, and an implementer must provide all of
    * them.
    */
   String toNoteForm();

   String toNoteModify();

   String toHistoryTable();
   
   String toHistoryPopup();

   String toRelationTable();

   String toSearchFilter();

   String toSearchTable();

   String toSearchPopup();
   
   String toWarning();

   String toCardForm();

   String toCardFilter();

   String toCardCreate();

   String toCardModify();
   
   String toCardFormDetail();
  
 }
