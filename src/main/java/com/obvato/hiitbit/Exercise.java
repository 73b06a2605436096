/*
 * Holds one exercise row: an id, a numeric code and seven text fields for body, name, equipment,
 * description, variation, weights and picture. DatabaseHandler fills it through the setters when
 * reading rows and uses the getters when inserting, and ChecklistMain reads the package-private
 * fields directly.
 */
package com.obvato.hiitbit;

public class Exercise {

    // fields
     int _id;
     /**
      * Stored in the code column as text and turned back into an int with Integer.parseInt when
      * read.
      */
     int _code;
     String _body;
     String _name;
     String _equipment;
     String _description;
     String _variation;
     String _weights;
     String _picture;


    // Empty constructor
    public Exercise(){

    }
    // constructor
    public Exercise(int id, int code, String body, String name, String equipment, String descript, String vari, String weight, String pic){
        // Full constructor for a row that already has an id.
        this._id = id;
        this._code = code;
        this._body = body;
        this._name = name;
        this._equipment = equipment;
        this._description = descript;
        this._variation = vari;
        this._weights = weight;
        this._picture = pic;
    }

    /**
     * Leaves the id at 0; addNewExercise never writes the id, so SQLite assigns one on insert.
     */
    public Exercise(int code, String body, String name, String equipment, String descript, String vari, String weight, String pic){
        this._code = code;
        this._body = body;
        this._name = name;
        this._equipment = equipment;
        this._description = descript;
        this._variation = vari;
        this._weights = weight;
        this._picture = pic;
    }

    public int get_id(){return this._id;}

    public int get_code(){
        return this._code;
    }

    public String get_description() {return this._description;}

    public String get_picture(){
        return this._picture;
    }

    public String get_body(){
        return this._body;
    }

    public String get_equipment(){
        return this._equipment;
    }

    public String get_variation(){
        return this._variation;
    }

    public String get_weights(){
        return this._weights;
    }

    public String get_name(){
        return this._name;
    }

    // setting name
    public void set_name(String _name) {
        this._name = _name;
    }

    public void set_body(String _body) {
        this._body = _body;
    }

    public void set_equipment(String _equipment) {
        this._equipment = _equipment;
    }

    public void set_variation(String _variation) {
        this._variation = _variation;
    }

    public void set_weights(String _weights) {
        this._weights = _weights;
    }

    public void set_id(int _id){
        this._id = _id;
    }

    public void set_code(int _code){
        this._code = _code;
    }

    public void set_description(String _description) {
        this._description = _description;
    }

    public void set_picture(String _picture){
        this._picture = _picture;
    }
}
