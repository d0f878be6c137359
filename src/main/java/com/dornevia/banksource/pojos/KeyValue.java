/*
 * Immutable pair of a display name and an id, both fixed by the constructor and read through
 * getters.
 */
package com.dornevia.banksource.pojos;

public class KeyValue {



        private String Name;
        private String id;

        public KeyValue(String name, String id) {
            this.Name = name;
            this.id = id;
        }

        public String getName() {
            return Name;
        }



        public String getId() {
            return id;
        }


    }
